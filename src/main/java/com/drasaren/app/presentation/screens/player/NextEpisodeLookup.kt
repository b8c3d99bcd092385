/*
 * Wraps the view model's findNextEpisode as a callable suspend object.
 */
package com.drasaren.app.presentation.screens.player

internal class NextEpisodeLookup(
    private val viewModel: PlayerViewModel,
) {
    suspend operator fun invoke(): NextEpisodeInfo? =
        viewModel.findNextEpisode()
}
