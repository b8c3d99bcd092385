package com.drasaren.app.presentation.screens.player

/** Stable action that plays the next episode. */
internal class NextEpisodeAction(private val viewModel: PlayerViewModel) : () -> Unit {
    /**
     * Each call forwards to the view model; nothing else is captured.
     */
    override fun invoke() {
        viewModel.playNextEpisode()
    }
}
