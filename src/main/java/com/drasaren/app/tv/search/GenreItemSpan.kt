/*
 * Turns a per-genre span rule into the scope-and-index form, passing the grid's span scope through
 * unchanged so the rule can use its line-span values.
 */
package com.drasaren.app.tv.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.drasaren.app.data.repository.CatalogGenre

class GenreItemSpan(
    private val span: (LazyGridItemSpanScope, CatalogGenre) -> GridItemSpan,
    private val items: List<CatalogGenre>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
