/*
 * A function object that maps an item to its media type, usable as a selector.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

internal object MediaItemTypeSelector : (MediaItem) -> MediaType {
    override fun invoke(item: MediaItem): MediaType = item.mediaType
}
