/*
 * Function object that resets the shared retrying-offline flag to false when invoked.
 */
package com.drasaren.app

import androidx.compose.runtime.MutableState

internal class ClearRetryingOffline(
    private val retryingOfflineState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        retryingOfflineState.value = false
    }

}
