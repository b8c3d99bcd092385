/*
 * Fills a lazy row with one poster card per catalog item, keyed by each item's mediaKey. Clicks go
 * to onMediaClick, and focusing a card writes it into focusedState and lastFocusedKey, which the
 * caller shares.
 */
package com.drasaren.app.tv.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.drasaren.app.data.repository.CatalogRow
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.tv.components.TvPosterCard

internal class RowItemsBuilder(
        val row: CatalogRow,
        val restoreIndex: Int,
        val restoreRequester: FocusRequester,
        val rowIndex: Int,
        val firstCard: FocusRequester,
        val onMediaClick: (MediaItem) -> Unit,
        val lastFocusedKey: MutableState<String?>,
        val focusedState: MutableState<MediaItem?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val items = row.items
        // Keys must be unique within the row, because duplicate mediaKey values make the lazy list
        // throw.
        lazyRow.items(
            count = items.size,
            key = { i -> items[i].mediaKey() },
            contentType = RowItemContentType(items)
        ) { i ->
            val item = items[i]
            TvPosterCard(
                title = item.title,
                posterUrl = item.posterUrl,
                onClick = { onMediaClick(item) },
                modifier = when {
                    // This case is checked first, so the restore target takes the requester even
                    // when it is the first card of row 0.
                    i == restoreIndex -> Modifier.focusRequester(restoreRequester)
                    // Otherwise only the first card of the first row gets firstCard.
                    rowIndex == 0 && i == 0 -> Modifier.focusRequester(firstCard)
                    else -> Modifier
                },
                progress = item.progress,
                onFocused = {
                    focusedState.value = item
                    lastFocusedKey.value = item.mediaKey()
                }
            )
        }
    }
}
