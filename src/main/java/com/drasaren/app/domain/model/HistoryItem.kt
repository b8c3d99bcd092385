/*
 * Models one watch-history entry and derives how far playback got, as a share of its duration.
 */
package com.drasaren.app.domain.model

import kotlin.ranges.coerceIn

/** A watch-history entry with its playback progress. */
data class HistoryItem(
    val mediaId: String,
    val mediaType: MediaType,
    val title: String,
    val posterUrl: String?,
    val progressSeconds: Int,
    val durationSeconds: Int,
    val season: Int?,
    val episode: Int?,
    val completed: Boolean = false,
    val nextSeason: Int? = null,
    val nextEpisode: Int? = null
) {
    /**
     * Clamped to 0..1, so 90 of 60 seconds gives 1; a zero or negative duration yields 0 instead
     * of dividing.
     */
    val fraction: Float
        get() = if (durationSeconds > 0) (progressSeconds.toFloat() / durationSeconds).coerceIn(0f, 1f) else 0f
}
