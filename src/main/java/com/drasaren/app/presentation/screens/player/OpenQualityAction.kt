/*
 * Moves the settings dialog to its quality sub-section by writing the shared section state.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class OpenQualityAction(
    private val section: MutableState<SettingsSection>
) : () -> Unit {
    override fun invoke() {
        section.value = SettingsSection.QUALITY
    }
}
