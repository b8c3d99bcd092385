package com.drasaren.app.tv.search

import com.drasaren.app.domain.model.MediaItem

// Stable item key built from the media type and the id.
internal object MediaItemKey : (MediaItem) -> Any {
    /**
     * The type prefix keeps items of different types with equal ids distinct.
     */
    override fun invoke(item: MediaItem): Any = "${item.mediaType.value}-${item.id}"
}
