package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.EpisodeItem

/** Fetches season episodes from the catalog, falling back to downloaded episodes when none are returned. */
suspend fun PlayerViewModel.loadSeasonEpisodes(seasonNumber: Int): List<EpisodeItem> {
    val online = catalogRepository.episodes(mediaId, seasonNumber).getOrNull()
    // A failed fetch (null) and an empty list both fall back to downloaded episodes.
    if (!online.isNullOrEmpty()) return online
    return downloadRepository.getOfflineEpisodes(mediaId, seasonNumber).map { entity ->
        EpisodeItem(
            entity.episodeNumber,
            entity.name,
            entity.overview,
            entity.stillLocalPath?.let { "file://$it" },
            entity.runtimeMinutes,
        )
    }
}
