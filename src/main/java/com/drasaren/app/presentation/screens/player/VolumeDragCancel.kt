/*
 * Clears the volume drag flag when the drag gesture is cancelled.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class VolumeDragCancel(private val volumeDragActive: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        volumeDragActive.value = false
    }
}
