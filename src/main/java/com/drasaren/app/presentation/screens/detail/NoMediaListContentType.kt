package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.MediaItem

/** Default content type of the related media list: no content type. */
object NoMediaListContentType : (MediaItem) -> Nothing? {
    /**
     * Returns null for every item, so all related media share one content type.
     */
    override fun invoke(
        item: MediaItem,
    ): Nothing? = null
}
