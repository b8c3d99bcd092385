/*
 * Resolves a stream source for one season, episode and language, plus the view model's media id,
 * type and flags.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.StreamSource

internal class StreamResolver(
    private val viewModel: PlayerViewModel,
    private val season: Int,
    private val episode: Int,
    private val language: String,
) {
    /**
     * hlsOnly and forceFrenchDub are read from the view model on every call, not fixed at
     * construction.
     */
    suspend operator fun invoke(): Result<StreamSource> =
        viewModel.playbackRepository.resolve(
            viewModel.mediaId,
            viewModel.mediaType,
            season,
            episode,
            language,
            viewModel.hlsOnly,
            viewModel.forceFrenchDub,
        )
}
