package com.drasaren.app.data.local.entity

import androidx.room.Entity

/**
 * Metadata, artwork, and the video file of a title downloaded locally.
 */
@Entity(tableName = "downloaded_movies", primaryKeys = ["tmdbId", "mediaType"])
data class DownloadedMediaEntity(
    // TMDB id of the title
    val tmdbId: Int,
    val mediaType: String,
    val title: String,
    val overview: String,
    val year: String?,
    val rating: Double,
    val runtimeMinutes: Int?,
    
    // Artwork local paths
    val posterLocalPath: String?,
    val backdropLocalPath: String?,
    
    val seasonCount: Int = 1,
    val genresJson: String = "[]", // Serialized genres

    // Offline Video Download status
    val videoLocalPath: String? = null,  // Local path of the downloaded video
    val downloadStatus: String = "COMPLETED",
    val downloadProgress: Float = 1.0f,
    val totalSizeBytes: Long = 0L,
    val downloadedAt: Long = System.currentTimeMillis()
)
