/*
 * Describes one episode for display; entity is null when no downloaded entity is attached, and
 * stillUrl and runtime may be absent.
 */
package com.drasaren.app.presentation.screens.offline_detail

import com.drasaren.app.data.local.entity.DownloadedEpisodeEntity

data class OfflineEpisodeUi(
    val episodeNumber: Int,
    val name: String,
    val overview: String,
    val stillUrl: String?,
    val runtime: Int?,
    val entity: DownloadedEpisodeEntity?,
)
