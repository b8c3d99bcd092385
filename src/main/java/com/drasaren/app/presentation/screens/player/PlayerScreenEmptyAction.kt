/*
 * A shared no-op action for callbacks that need no behaviour.
 */
package com.drasaren.app.presentation.screens.player

internal object PlayerScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}
