package com.drasaren.app.data.local.entity

/**
 * Supported states for active or completed downloads.
 */
object DownloadStatus {
    const val QUEUED = "QUEUED"
    const val DOWNLOADING = "DOWNLOADING"
    /**
     * Default for DownloadedEpisodeEntity, whose downloadProgress then defaults to 1f.
     */
    const val COMPLETED = "COMPLETED"
    const val FAILED = "FAILED"
    const val PAUSED = "PAUSED"
    const val NOT_DOWNLOADED = "NOT_DOWNLOADED"
}
