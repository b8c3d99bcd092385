/*
 * Draws the media item at a list index as a poster card with its title and poster URL, and
 * forwards taps on it to onMediaClick.
 */
package com.drasaren.app.tv.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.tv.components.TvPosterCard

// Item content for a lazy list row of media posters.
internal class MediaListItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Capturing item here ties each card's click to the item shown at this index.
        val item = items[index]
        TvPosterCard(
            title = item.title,
            posterUrl = item.posterUrl,
            onClick = { onMediaClick(item) },
        )
    }
}
