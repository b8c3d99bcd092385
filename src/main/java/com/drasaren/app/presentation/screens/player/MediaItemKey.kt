package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.MediaItem

// Stable list key combining media type and id.
internal object MediaItemKey : (MediaItem) -> String {
    override fun invoke(item: MediaItem): String {
        // The type prefix keeps items of different types sharing an id distinct.
        return "${item.mediaType.value}-${item.id}"
    }
}
