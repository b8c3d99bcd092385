/*
 * Clears the volume drag flag when the drag gesture ends normally.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.MutableState

internal class VolumeDragEnd(private val volumeDragActive: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        volumeDragActive.value = false
    }
}
