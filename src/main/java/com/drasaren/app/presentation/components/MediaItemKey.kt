/*
 * Builds a string key from an item's media type value and id.
 */
package com.drasaren.app.presentation.components

import com.drasaren.app.domain.model.MediaItem

internal object MediaItemKey : (MediaItem) -> String {
    override fun invoke(item: MediaItem): String = "${item.mediaType.value}-${item.id}"
}
