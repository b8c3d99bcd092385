/*
 * Binds one MediaItem to the click handler, so a card gets a no-argument callback that reports
 * that item.
 */
package com.drasaren.app.presentation.screens.detail

import com.drasaren.app.domain.model.MediaItem

internal class MediaClickAction(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() {
        onMediaClick(
            item,
        )
    }
}
