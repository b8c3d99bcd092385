/*
 * Single shared no-op callback for episode rows; invoking it has no effect.
 */
package com.drasaren.app.presentation.screens.detail

internal object EpisodeRowNoOp2 : () -> Unit {
    override fun invoke() {}
}
