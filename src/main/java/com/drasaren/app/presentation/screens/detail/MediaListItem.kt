/*
 * Renders the related-media row at an index as a 128 dp wide MoviePosterCard that is never shown
 * as selected and reports clicks to onMediaClick with that row's item.
 */
package com.drasaren.app.presentation.screens.detail

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.components.MoviePosterCard

class MediaListItem(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Keyed on both the handler and the item, so the same MediaClickAction is reused across
        // recompositions until either changes, giving the card a stable onClick.
        val onClick = remember(onMediaClick, item) {
            MediaClickAction(
                onMediaClick = onMediaClick,
                item = item,
            )
        }
        // Focus events go to MediaNoOp, so they have no effect.
        MoviePosterCard(
            item = item,
            selected = false,
            onClick = onClick,
            onFocused = MediaNoOp,
            modifier = Modifier.width(128.dp),
        )
    }
}
