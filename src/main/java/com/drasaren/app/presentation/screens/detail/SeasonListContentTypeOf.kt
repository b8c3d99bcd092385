/*
 * Turns a per-season content-type function into a lookup by row index into items; an index outside
 * items throws.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.SeasonSummary

class SeasonListContentTypeOf(
    private val contentType: (SeasonSummary) -> Any?,
    private val items: List<SeasonSummary>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
