/*
 * Passes the chosen audio option's id to the callback, then returns the settings dialog to its
 * main menu.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class AudioChoiceAction(
    private val onSelectAudio: (String) -> Unit,
    private val choice: SettingsChoice,
    private val section: MutableState<SettingsSection>
) : () -> Unit {
    override fun invoke() {
        onSelectAudio(choice.id)
        section.value = SettingsSection.MAIN
    }
}
