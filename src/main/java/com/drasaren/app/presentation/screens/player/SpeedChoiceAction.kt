/*
 * Passes the chosen speed option's id to the callback, then sets the shared section back to MAIN.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class SpeedChoiceAction(
    private val onSelectSpeed: (String) -> Unit,
    private val choice: SettingsChoice,
    private val section: MutableState<SettingsSection>
) : () -> Unit {
    override fun invoke() {
        onSelectSpeed(choice.id)
        section.value = SettingsSection.MAIN
    }
}
