/*
 * Reads maxLineSpan from the span scope on each call, so the span follows the grid's current line
 * width rather than a fixed number.
 */
package com.drasaren.app.tv.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Span covering the whole grid row.
internal object MaxLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan =
        GridItemSpan(scope.maxLineSpan)
}
