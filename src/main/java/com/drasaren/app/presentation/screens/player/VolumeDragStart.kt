/*
 * Starts a volume drag gesture: it turns on the shared drag flag and seeds the drag value with the
 * current loudness as a 0 to 200 percent figure. VolumeDragUpdate then changes this value, and
 * VolumeDragEnd or VolumeDragCancel turn the flag off again.
 */
package com.drasaren.app.presentation.screens.player

import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class VolumeDragStart(
    private val pointerScope: PointerInputScope,
    private val audioManager: AudioManager,
    private val volumeDragActive: MutableState<Boolean>,
    private val loudnessEnhancer: MutableState<LoudnessEnhancer?>,
    private val currentVolumePercent: MutableIntState,
    private val volumeDragValue: MutableState<Float>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Only drags that begin on the right half of the pointer area control volume; other drags
        // leave the flag off, so updates ignore them.
        if (offset.x > pointerScope.size.width / 2) {
            volumeDragActive.value = true
            val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            // For example, a stream volume of 7 out of a maximum of 15 gives 46.67, which
            // truncates to 46.
            val volPct = (currentVol.toFloat() / maxVol * 100).toInt()
            val currentBoost = loudnessEnhancer.value?.targetGain ?: 0f
            // An active boost maps back using 6 mB per percent, matching the update handler: a
            // gain of 300 gives 150 percent.
            currentVolumePercent.intValue = if (currentBoost > 0) 100 + (currentBoost / 6).toInt() else volPct
            volumeDragValue.value = currentVolumePercent.intValue.toFloat()
        }
    }
}
