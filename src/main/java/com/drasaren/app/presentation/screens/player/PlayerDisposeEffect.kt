/*
 * Tears down the player screen when its DisposableEffect is disposed: it detaches the listener,
 * saves progress, frees the player and the audio enhancer, and then restores portrait orientation
 * and the system bars.
 */
package com.drasaren.app.presentation.screens.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.media.audiofx.LoudnessEnhancer
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposeEffect(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerScreenListener,
    private val saveProgressNow: () -> Unit,
    private val activity: Activity?,
    private val view: View,
    private val loudnessEnhancer: MutableState<LoudnessEnhancer?>,
    private val tvMode: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        // Removed first, so the later teardown steps never reach the listener.
        exoPlayer.removeListener(listener)
        // Runs before release, while exoPlayer can still be used.
        saveProgressNow()
        exoPlayer.release()
        // A null enhancer is skipped.
        loudnessEnhancer.value?.release()
        lockOrientation(tvMode, activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Skipped when there is no activity or window.
        activity?.window?.let {
            WindowCompat.getInsetsController(it, view).show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
