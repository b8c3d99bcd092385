package com.drasaren.app.presentation.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

/** Éteint le clavier et retire le focus du champ courant (API à appeler au besoin). */
@Composable
fun rememberKeyboardDismisser(): () -> Unit {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on both locals so the returned lambda stays the same instance until one of them
    // changes.
    return remember(focusManager, keyboard) {
        {
            focusManager.clearFocus()
            // The keyboard controller can be null; focus is still cleared.
            keyboard?.hide()
        }
    }
}

/**
 * À appliquer sur un conteneur d'écran : tout tap hors d'un champ déclenche la
 * fermeture du clavier (retrait du focus + masquage explicite).
 */
@Composable
fun Modifier.dismissKeyboardOnTapOutside(): Modifier {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // The same keys restart the gesture handler when either local changes.
    return pointerInput(focusManager, keyboard) {
        detectTapGestures {
            focusManager.clearFocus()
            keyboard?.hide()
        }
    }
}
