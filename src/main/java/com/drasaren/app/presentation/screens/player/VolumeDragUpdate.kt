/*
 * Applies a vertical drag to the volume while the drag flag is set. Up to 100 percent it scales
 * the music stream volume and turns off any loudness boost. Above 100 percent it holds the stream
 * at maximum and adds gain through the loudness enhancer.
 */
package com.drasaren.app.presentation.screens.player

import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class VolumeDragUpdate(
    private val audioManager: AudioManager,
    private val volumeDragActive: MutableState<Boolean>,
    private val volumeDragValue: MutableState<Float>,
    private val currentVolumePercent: MutableIntState,
    private val loudnessEnhancer: MutableState<LoudnessEnhancer?>,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        if (volumeDragActive.value) {
            // Upward drags have a negative amount and so raise the value, at half a percent per
            // pixel: a drag of -20 px adds 10. The value is clamped to 0..200.
            volumeDragValue.value = (volumeDragValue.value - dragAmount * 0.5f).coerceIn(0f, 200f)
            // Adding 0.5 before truncating rounds to the nearest whole percent.
            currentVolumePercent.intValue = (volumeDragValue.value + 0.5f).toInt()
            val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            if (currentVolumePercent.intValue <= 100) {
                loudnessEnhancer.value?.setTargetGain(0)
                // This truncates to a whole stream step: 46 percent of 15 gives 6.9, which becomes
                // 6. The flag 0 requests no volume UI or sound.
                val targetVol = (currentVolumePercent.intValue / 100f * maxVol).toInt()
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0)
            } else {
                // Above 100% the stream stays at max and the loudness enhancer adds 6 mB per extra percent
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0)
                loudnessEnhancer.value?.setTargetGain((currentVolumePercent.intValue - 100) * 6)
            }
        }
    }
}
