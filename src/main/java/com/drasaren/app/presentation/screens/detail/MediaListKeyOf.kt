/*
 * Turns a per-item key function into a key lookup by row index; keys must be non-null.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.MediaItem

class MediaListKeyOf(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
