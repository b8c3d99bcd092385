package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

// Back from a sub-section returns to the main menu; back from the main menu dismisses the dialog.
internal class SectionBackAction(
    private val onDismiss: () -> Unit,
    private val section: MutableState<SettingsSection>
) : () -> Unit {
    /**
     * Only MAIN dismisses; from any other section, back returns to MAIN and keeps the dialog open.
     */
    override fun invoke() {
        if (section.value == SettingsSection.MAIN) {
            onDismiss()
        } else {
            section.value = SettingsSection.MAIN
        }
    }
}
