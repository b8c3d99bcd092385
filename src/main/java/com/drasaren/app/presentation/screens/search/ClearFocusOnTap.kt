package com.drasaren.app.presentation.screens.search

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Clears focus on the first press, observed before children handle it
internal suspend fun AwaitPointerEventScope.clearFocusOnTap(focusManager: FocusManager) {
    awaitFirstDown(pass = PointerEventPass.Initial)
    // The down event is not consumed, so children still receive the tap.
    focusManager.clearFocus()
}
