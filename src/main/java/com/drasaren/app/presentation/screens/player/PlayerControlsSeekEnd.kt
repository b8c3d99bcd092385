/*
 * Ends a seek gesture by committing the dragged position to the player and clearing the drag
 * state.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class PlayerControlsSeekEnd(
    private val sliderValue: Float,
    private val onSeekTo: (Long) -> Unit,
    private val onSeekEnd: () -> Unit,
    private val dragValue: MutableState<Float?>,
) : () -> Unit {
    override fun invoke() {
        // If no drag value was recorded, such as after a tap, the slider's own value is used
        // instead. The conversion to Long truncates the fraction.
        val value = dragValue.value ?: sliderValue
        dragValue.value = null
        onSeekTo(value.toLong())
        onSeekEnd()
    }
}
