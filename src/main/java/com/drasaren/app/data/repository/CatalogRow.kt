package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.MediaItem

/** A titled row of catalogue items. */
data class CatalogRow(
    val title: String,
    val items: List<MediaItem>,
)
