/*
 * Resolves a media item's content type by index, applying the given function to items[index].
 */
package com.drasaren.app.tv.search

import com.drasaren.app.domain.model.MediaItem

internal class ItemContentTypeProvider(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
