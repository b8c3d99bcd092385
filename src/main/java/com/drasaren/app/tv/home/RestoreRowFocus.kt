package com.drasaren.app.tv.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun restoreRowFocus(
        rowState: LazyListState,
        restoreIndex: Int,
        restoreRequester: FocusRequester,
        restoreDone: MutableState<Boolean>
) {
    // Scroll the row to the card, wait briefly,
    // then request focus and mark the restore as done.
    rowState.scrollToItem(restoreIndex)
    delay(60)
    // A throw from requestFocus is swallowed, so restoreDone is still set even when focus was not
    // restored.
    runCatching { restoreRequester.requestFocus() }
    restoreDone.value = true
}
