/*
 * Sends the chosen quality option's id to the callback, then sets the shared section back to MAIN.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class QualityChoiceAction(
    private val onSelectQuality: (String) -> Unit,
    private val choice: SettingsChoice,
    private val section: MutableState<SettingsSection>
) : () -> Unit {
    override fun invoke() {
        // The callback runs while the section is still QUALITY.
        onSelectQuality(choice.id)
        section.value = SettingsSection.MAIN
    }
}
