/*
 * Pairs a stored downloaded-media record with display text and live progress state for one
 * downloads-screen row.
 */
package com.drasaren.app.presentation.screens.downloads

import com.drasaren.app.data.local.entity.DownloadedMediaEntity

/**
 * The defaults give an idle item at full progress: not downloading, not paused, progress 1f and no
 * active key.
 */
data class DownloadedMediaItemUi(
    val entity: DownloadedMediaEntity,
    val formattedSize: String,
    val completedEpisodeCount: Int = 0,
    val isDownloading: Boolean = false,
    val isPaused: Boolean = false,
    val currentProgress: Float = 1f,
    val activeKey: String? = null,
    /** Live size text for in-flight downloads. */
    val liveSizeText: String? = null,
)
