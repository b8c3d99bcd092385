/*
 * Sends the chosen subtitle option's id to the callback, then resets the section.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class SubtitleChoiceAction(
    private val onSelectSubtitle: (String) -> Unit,
    private val choice: SettingsChoice,
    private val section: MutableState<SettingsSection>
) : () -> Unit {
    override fun invoke() {
        // The callback runs first, while the section is still SUBTITLES.
        onSelectSubtitle(choice.id)
        section.value = SettingsSection.MAIN
    }
}
