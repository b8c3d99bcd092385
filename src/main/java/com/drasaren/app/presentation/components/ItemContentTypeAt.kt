/*
 * Adapts a per-item content-type function into an index lookup over a fixed item list.
 */
package com.drasaren.app.presentation.components

import com.drasaren.app.domain.model.MediaItem

internal class ItemContentTypeAt(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
