package com.drasaren.app.presentation.screens.player

/** Les sous-panneaux du réglage (qualité / audio / sous-titres / vitesse). */
internal enum class SettingsSection(val title: String) {
    /**
     * MAIN is not among the four sub-panels listed above; title is the text shown.
     */
    MAIN("Paramètres & Source"),
    QUALITY("Qualité"),
    AUDIO("Audio"),
    SUBTITLES("Sous-titres"),
    SPEED("Vitesse"),
}
