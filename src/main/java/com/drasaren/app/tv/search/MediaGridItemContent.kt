package com.drasaren.app.tv.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.tv.components.TvPosterCard

// Cell content for the search result grid: one poster card per media item.
internal class MediaGridItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The grid passes the index, so it must fall within this same list, or the lookup throws.
        val item = items[index]
        TvPosterCard(
            title = item.title,
            posterUrl = item.posterUrl,
            onClick = { onMediaClick(item) },
        )
    }
}
