/*
 * Effect cleanup result whose dispose step does nothing at all.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.runtime.DisposableEffectResult

internal class PlayerScreenDisposable : DisposableEffectResult {
    override fun dispose() {}
}
