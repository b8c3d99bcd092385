package com.drasaren.app.presentation.screens.player

import androidx.media3.exoplayer.ExoPlayer
import com.drasaren.app.domain.model.StreamSource
import kotlinx.coroutines.delay

/**
 * Wait [waitSeconds], then re-prepare the player —
 * but only if the source hasn't been switched in the meantime.
 */
private suspend fun waitThenPrepare(
    waitSeconds: Long,
    viewModel: PlayerViewModel,
    current: StreamSource,
    exoPlayer: ExoPlayer,
) {
    // Seconds to milliseconds, e.g. 5 gives a 5000 ms delay.
    delay(waitSeconds * 1_000L)
    // Identity check: an equal but newly set source still counts as switched.
    val stillRunning = viewModel.state.value.source === current
    if (stillRunning) exoPlayer.prepare()
}
