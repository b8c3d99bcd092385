package com.drasaren.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Local cache of episodes for offline TV series playback.
 */
@Entity(tableName = "downloaded_episodes", primaryKeys = ["seriesTmdbId", "seasonNumber", "episodeNumber"])
data class DownloadedEpisodeEntity(
    val seriesTmdbId: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val name: String,
    val overview: String,
    val stillLocalPath: String?,
    val videoLocalPath: String?,
    val runtimeMinutes: Int?,
    @ColumnInfo(name = "status") val downloadStatus: String = DownloadStatus.COMPLETED, // Track download task state
    val downloadProgress: Float = 1f,
    val sizeBytes: Long = 0L,
    val downloadedAt: Long = System.currentTimeMillis()
)
