package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.MediaItem

/** A browse screen's content: hero items plus catalog rows. */
data class BrowseContent(
    val hero: List<MediaItem>,
    val rows: List<CatalogRow>
)
