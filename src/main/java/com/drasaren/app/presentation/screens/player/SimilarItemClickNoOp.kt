/*
 * Provides a shared, stateless click handler for media items wherever a callback is required.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.MediaItem

internal object SimilarItemClickNoOp : (MediaItem) -> Unit {
    /**
     * It discards the item, so calling it has no effect.
     */
    override fun invoke(item: MediaItem) {}
}
