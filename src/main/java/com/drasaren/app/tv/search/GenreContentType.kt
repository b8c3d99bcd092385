/*
 * Turns a per-genre content-type function into an index lookup: invoke(i) applies it to items[i].
 */
package com.drasaren.app.tv.search

import com.drasaren.app.data.repository.CatalogGenre

class GenreContentType(
    private val contentType: (CatalogGenre) -> Any?,
    private val items: List<CatalogGenre>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
