/*
 * Returns the downloaded video path for the given season and episode of the player's media id and
 * type, or null.
 */
package com.drasaren.app.presentation.screens.player

internal class LocalPathLookup(
    private val viewModel: PlayerViewModel,
    private val season: Int,
    private val episode: Int,
) {
    suspend operator fun invoke(): String? =
        viewModel.downloadRepository.getDownloadedVideoPath(
            viewModel.mediaId,
            viewModel.mediaType,
            season,
            episode,
        )
}
