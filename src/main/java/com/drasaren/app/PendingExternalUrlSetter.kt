/*
 * Function object that stores a received link as the pending external URL, replacing any earlier
 * one.
 */
package com.drasaren.app

import androidx.compose.runtime.MutableState

internal class PendingExternalUrlSetter(
    private val pendingExternalUrlState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(link: String) {
        pendingExternalUrlState.value = link
    }

}
