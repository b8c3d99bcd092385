/*
 * Turns a per-season key function into a key lookup by row index; keys must be non-null.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.SeasonSummary

class SeasonListKeyOf(
    private val key: (SeasonSummary) -> Any,
    private val items: List<SeasonSummary>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
