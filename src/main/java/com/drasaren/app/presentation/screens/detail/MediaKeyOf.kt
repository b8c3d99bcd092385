/*
 * The type prefix keeps items of different media types that share an id apart as keys.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.MediaItem

internal object MediaKeyOf : (MediaItem) -> Any {
    override fun invoke(
        item: MediaItem,
    ): Any = "${item.mediaType.value}-${item.id}"
}
