/*
 * Holds the player settings menu choices by category, plus a flag saying subtitles are still
 * loading.
 */
package com.drasaren.app.presentation.screens.player

internal data class PlayerSettingsData(
    val quality: List<SettingsChoice>,
    val audio: List<SettingsChoice>,
    val subtitles: List<SettingsChoice>,
    val subtitlesLoading: Boolean,
    val speed: List<SettingsChoice>
)
