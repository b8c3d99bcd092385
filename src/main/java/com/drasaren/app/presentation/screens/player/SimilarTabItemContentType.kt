/*
 * Turns a per-item content-type function into an index-based one by reading items[index].
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.MediaItem

internal class SimilarTabItemContentType(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
