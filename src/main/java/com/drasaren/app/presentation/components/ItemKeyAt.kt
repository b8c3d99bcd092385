/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package com.drasaren.app.presentation.components

import com.drasaren.app.domain.model.MediaItem

internal class ItemKeyAt(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
