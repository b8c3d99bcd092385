/*
 * Supplies a slider thumb that takes up thumbSize of space but draws nothing, so the track keeps
 * its layout without a visible knob.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class PlayerControlsThumb(private val thumbSize: Dp) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(sliderState: SliderState) {
        Spacer(modifier = Modifier.size(thumbSize))
    }
}
