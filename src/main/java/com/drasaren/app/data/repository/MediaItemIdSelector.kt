/*
 * A function object that returns an item's nullable id.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.MediaItem

private object MediaItemIdSelector : (MediaItem) -> Int? {
    override fun invoke(item: MediaItem): Int? = item.id
}
