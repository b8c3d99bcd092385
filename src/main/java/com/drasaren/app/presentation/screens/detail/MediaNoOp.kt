/*
 * Single shared do-nothing callback, used here for poster focus events.
 */
package com.drasaren.app.presentation.screens.detail

internal object MediaNoOp : () -> Unit {
    override fun invoke() {}
}
