package com.drasaren.app.data.repository

import com.drasaren.app.core.AppConfig

/** A catalog genre; [tvId] is its optional TV genre id. */
data class CatalogGenre(
    val id: Int,
    val tvId: Int?,
    val name: String,
    private val imagePath: String
) {
    /**
     * Resolved through AppConfig.poster on each read; the raw imagePath stays private.
     */
    val imageUrl: String get() = AppConfig.poster(imagePath).orEmpty()
}
