/*
 * Captures one media item so a click callback can run without arguments.
 */
package com.drasaren.app.presentation.components

import com.drasaren.app.domain.model.MediaItem

internal class MediaItemClickAction(
    private val onItemClick: (MediaItem) -> Unit,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() = onItemClick(item)
}
