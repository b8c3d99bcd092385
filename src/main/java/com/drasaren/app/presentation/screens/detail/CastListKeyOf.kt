/*
 * Turns a per-member key function into a key lookup by row index; keys must be non-null.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.CastMember

class CastListKeyOf(
    private val key: (CastMember) -> Any,
    private val items: List<CastMember>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
