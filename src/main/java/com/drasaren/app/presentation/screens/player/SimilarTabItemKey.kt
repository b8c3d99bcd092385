/*
 * Turns a per-item key function into an index-based one for list keys.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.MediaItem

internal class SimilarTabItemKey(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
