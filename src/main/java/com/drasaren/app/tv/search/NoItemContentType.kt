package com.drasaren.app.tv.search

import com.drasaren.app.domain.model.MediaItem

// Default content type for media items: none.
internal object NoItemContentType : (MediaItem) -> Any? {
    /**
     * Null puts every media item under one shared content type.
     */
    override fun invoke(item: MediaItem): Any? = null
}
