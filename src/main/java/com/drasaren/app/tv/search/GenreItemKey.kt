/*
 * Looks up the genre at an index and returns the key function's result for it.
 */
package com.drasaren.app.tv.search

import com.drasaren.app.data.repository.CatalogGenre

class GenreItemKey(
    private val key: (CatalogGenre) -> Any,
    private val items: List<CatalogGenre>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
