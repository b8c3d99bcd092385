/*
 * Draws the similar title at the given index as a 128 dp wide poster card, and a tap passes that
 * MediaItem to onMediaClick.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.components.MoviePosterCard

internal class SimilarTabItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
            // Favorite is fixed to false and the toggle is PlayerScreenEmptyAction, so these cards
            // don't reflect favorites.
            MoviePosterCard(
                item = item,
                isFavorite = false,
                onClick = { onMediaClick(item) },
                onToggleFavorite = PlayerScreenEmptyAction,
                modifier = Modifier.width(128.dp)
            )
    }
}
