/*
 * Binds one media item to a favorite-toggle callback as a no-argument function object.
 */
package com.drasaren.app.presentation.components

import com.drasaren.app.domain.model.MediaItem

internal class FavoriteToggleAction(
    private val onToggleFavorite: (MediaItem) -> Unit,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() = onToggleFavorite(item)
}
