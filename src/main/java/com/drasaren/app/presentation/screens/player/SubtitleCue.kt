package com.drasaren.app.presentation.screens.player

/** Une réplique affichable par-dessus la vidéo. */
internal data class SubtitleCue(val startMs: Long, val endMs: Long, val text: String)
