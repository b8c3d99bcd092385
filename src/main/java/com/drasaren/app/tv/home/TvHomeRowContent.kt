/*
 * Lays out one TV home catalog row: a bold title over a LazyRow filled by RowItemsBuilder. While
 * restore is pending and this is restoreRow, it finds the remembered media key among the row's
 * items and launches restoreRowFocus with its index, a row-local FocusRequester and the shared
 * restoreDone flag; the same index and requester also go to RowItemsBuilder.
 */
package com.drasaren.app.tv.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drasaren.app.data.repository.CatalogRow
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.tv.components.tvSafeHorizontal

@Composable
internal fun LazyItemScope.TvHomeRowContent(
    rows: List<CatalogRow>,
    restoreRow: Int,
    restoreDone: MutableState<Boolean>,
    restoreKey: String?,
    firstCard: FocusRequester,
    onMediaClick: (MediaItem) -> Unit,
    lastFocusedKey: MutableState<String?>,
    focusedState: MutableState<MediaItem?>,
    rowIndex: Int,
) {
    // Throws if rowIndex is outside rows.
    val row = rows[rowIndex]
    val rowState = rememberLazyListState()
    // Keyed on restoreDone.value, so restoreKey is captured only when that flag changes; later
    // restoreKey values are ignored until it flips.
    val rememberedKey: String? = remember(restoreDone.value) { restoreKey }
    // Position of the previously focused card in the row that should get focus back
    val keyMatchIndex: Int =
        if (!restoreDone.value && rowIndex == restoreRow && rememberedKey != null) {
            var matchIndex: Int = -1
            var itemIndex: Int = 0
            // First match wins; for example, a key on the fourth card gives 3, and no match leaves
            // -1, which skips restoring.
            for (item in row.items) {
                if (item.mediaKey() == rememberedKey) {
                    matchIndex = itemIndex
                    break
                }
                itemIndex++
            }
            matchIndex
        } else {
            -1
        }
    // Remembered so the effect and the row items share one instance across recompositions.
    val requester: FocusRequester = remember { FocusRequester() }
    if (keyMatchIndex >= 0) {
        // Keyed on Unit, so it runs once per entry; once restoreDone is true, keyMatchIndex drops
        // to -1, this effect leaves composition and is cancelled.
        LaunchedEffect(Unit) { restoreRowFocus(rowState, keyMatchIndex, requester, restoreDone) }
    }
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(text = row.title, modifier = Modifier.padding(start = tvSafeHorizontal, bottom = 12.dp), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        LazyRow(state = rowState, contentPadding = PaddingValues(horizontal = tvSafeHorizontal, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(18.dp), content = RowItemsBuilder(row, keyMatchIndex, requester, rowIndex, firstCard, onMediaClick, lastFocusedKey, focusedState))
    }
}
