/*
 * Holds the favorites screen state, which starts out loading with no items and derives the
 * filtered list below.
 */
package com.drasaren.app.presentation.screens.favorites

import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

data class FavoritesUiState(
    val loading: Boolean = true,
    val items: List<MediaItem> = emptyList(),
    val filter: FavoritesFilter = FavoritesFilter.ALL,
    val error: String? = null
) {
    /**
     * Computed on each read and never stored, so one MOVIE and two TV items give MOVIES 1, SERIES
     * 2 and ALL 3.
     */
    val visibleItems: List<MediaItem>
        get() = when (filter) {
            FavoritesFilter.ALL -> items
            FavoritesFilter.MOVIES -> items.filter { it.mediaType == MediaType.MOVIE }
            FavoritesFilter.SERIES -> items.filter { it.mediaType == MediaType.TV }
        }
}
