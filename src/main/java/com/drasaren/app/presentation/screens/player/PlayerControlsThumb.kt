package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.SliderPositions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

private class PlayerControlsThumb(private val thumbSize: Dp) {
    @Composable
    operator fun invoke(it: SliderPositions) {
        // This draws nothing visible: an empty spacer reserves thumbSize, and the slider positions
        // are ignored.
        Spacer(modifier = Modifier.size(thumbSize))
    }
}
