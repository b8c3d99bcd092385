/*
 * Turns a per-item content-type function into a lookup by row index into items; an index outside
 * items throws.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.MediaItem

class MediaListContentTypeOf(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
