/*
 * Wraps findPreviousEpisode on the view model; results share NextEpisodeInfo with
 * NextEpisodeLookup.
 */
package com.drasaren.app.presentation.screens.player

internal class PreviousEpisodeLookup(
    private val viewModel: PlayerViewModel,
) {
    suspend operator fun invoke(): NextEpisodeInfo? =
        viewModel.findPreviousEpisode()
}
