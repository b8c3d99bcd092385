/*
 * Holds one subtitle track, as listed in StreamSource's subtitles.
 */
package com.drasaren.app.domain.model

data class SubtitleTrack(
    val language: String,
    val label: String,
    val url: String,
)
