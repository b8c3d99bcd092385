/*
 * Holds one movie or TV entry; the progress and resume fields default to null, so entries without
 * playback history can leave them out.
 */
package com.drasaren.app.domain.model

data class MediaItem(
    val id: Int,
    val title: String,
    val mediaType: MediaType,
    val posterUrl: String?,
    val backdropUrl: String?,
    val overview: String,
    val year: String?,
    val rating: Double,
    val progress: Float? = null,
    val resumeSeconds: Int? = null,
    val resumeSeason: Int? = null,
    val resumeEpisode: Int? = null,
)
