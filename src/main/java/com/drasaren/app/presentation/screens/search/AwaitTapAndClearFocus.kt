package com.drasaren.app.presentation.screens.search

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Autorise la cible tactile à recevoir le tap tout en masquant le clavier (sans consommer l’événement).
 */
suspend fun AwaitPointerEventScope.awaitTapAndClearFocus(focusManager: FocusManager) {
    // The Initial pass sees the press before child targets, without consuming it, so taps still
    // land.
    awaitFirstDown(pass = PointerEventPass.Initial)
    focusManager.clearFocus(force = false)
}
