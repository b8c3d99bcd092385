/*
 * Renders the poster card for one row index, marking favorites from a key set and binding each
 * callback to the item.
 */
package com.drasaren.app.presentation.components

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drasaren.app.domain.model.MediaItem

internal class MediaRowItemContent(
    private val items: List<MediaItem>,
    private val favoriteKeys: Set<String>,
    private val onItemClick: (MediaItem) -> Unit,
    private val onToggleFavorite: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        MoviePosterCard(
            item = item,
            isFavorite = "${item.mediaType.value}-${item.id}" in favoriteKeys,
            onClick = remember(onItemClick, item) { MediaItemClickAction(onItemClick, item) },
            onToggleFavorite = remember(onToggleFavorite, item) { FavoriteToggleAction(onToggleFavorite, item) },
            modifier = Modifier.width(132.dp),
        )
    }
}
