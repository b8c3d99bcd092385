package com.drasaren.app.tv.search

import com.drasaren.app.domain.model.MediaItem

// Maps an item index to the key of the item at that position.
internal class ItemKeyProvider(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    /**
     * Keys must be unique within items, or Compose rejects the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
