/*
 * Shared callback that does nothing, for any place needing a () -> Unit.
 */
package com.drasaren.app.presentation.screens.player

internal object PlayerSettingsDialogNoOp : () -> Unit {
    override fun invoke() = Unit
}
