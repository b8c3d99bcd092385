/*
 * Records a slider drag value, and calls the seek-start callback only once per gesture.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class PlayerControlsSeekDrag(private val onSeekStart: () -> Unit, private val dragValue: MutableState<Float?>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // A null value means no drag is in progress yet, so this runs only on the first change
        // until the seek-end handler clears it.
        if (dragValue.value == null) onSeekStart()
        dragValue.value = value
    }
}
