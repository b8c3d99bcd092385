/*
 * Turns a per-member content-type function into a lookup by row index into items; an index outside
 * items throws.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.CastMember

class CastListContentTypeOf(
    private val contentType: (CastMember) -> Any?,
    private val items: List<CastMember>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
