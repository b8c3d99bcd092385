/*
 * Fetches the subtitle tracks stored offline for one season and episode of the player's media id
 * and type, through the download repository.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.SubtitleTrack

internal class OfflineSubtitlesLookup(
    private val viewModel: PlayerViewModel,
    private val season: Int,
    private val episode: Int,
) {
    suspend operator fun invoke(): List<SubtitleTrack> =
        viewModel.downloadRepository.getOfflineSubtitles(
            viewModel.mediaId,
            viewModel.mediaType,
            season,
            episode,
        )
}
