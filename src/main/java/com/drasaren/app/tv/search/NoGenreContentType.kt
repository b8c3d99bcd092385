package com.drasaren.app.tv.search

import com.drasaren.app.data.repository.CatalogGenre

// Default content type for genre items: none.
object NoGenreContentType : (CatalogGenre) -> Any? {
    /**
     * Null puts every genre cell under one shared content type.
     */
    override fun invoke(genre: CatalogGenre): Any? = null
}
