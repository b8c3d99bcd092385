/*
 * Returns a genre's id unchanged, for use as a per-item key.
 */
package com.drasaren.app.tv.search

import com.drasaren.app.data.repository.CatalogGenre

internal object GenreIdKey : (CatalogGenre) -> Any {
    override fun invoke(genre: CatalogGenre): Any = genre.id
}
