/*
 * Clears the keep-screen-on flag from the host window when the owning DisposableEffect is
 * disposed; a null window does nothing.
 */
package com.drasaren.app.presentation.screens.player

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class ClearWindowFlagsEffect(
    private val hostWindow: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        hostWindow?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
