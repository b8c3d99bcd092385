/*
 * Holds what the search screen shows: a typed query with its results or error, a genre browse mode
 * with paging flags and poster map, and autocomplete suggestions. Two derived flags pick between
 * the suggestion dropdown and the genre grid.
 */
package com.drasaren.app.presentation.screens.search

import com.drasaren.app.data.repository.CatalogGenre
import com.drasaren.app.data.repository.CatalogRepository
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

data class SearchUiState(
    val query: String = "",
    val filterType: SearchFilterType = SearchFilterType.MOVIE,
    val searching: Boolean = false,
    val results: List<MediaItem> = emptyList(),
    val error: String? = null,
    // Genre browsing
    val activeGenre: CatalogGenre? = null,
    val genreType: MediaType = MediaType.MOVIE,
    val genrePosters: Map<Int, String> = emptyMap(),
    val genrePage: Int = 1,
    val loadingMoreGenre: Boolean = false,
    val genreHasMore: Boolean = true,
    // Inline autocomplete suggestions
    val suggestions: List<MediaItem> = emptyList(),
    val suggestionsLoading: Boolean = false,
    /** Shuffled once per fresh state; copy() keeps the order. */
    val genres: List<CatalogGenre> = CatalogRepository.GENRES.shuffled(),
) {
    /**
     * Needs at least two non-space characters, no results, no active genre and no search running.
     * For example, " a " trims to length 1, so no dropdown.
     */
    val showDropdown: Boolean get() = query.trim().length >= 2 && results.isEmpty() && activeGenre == null && !searching
    /**
     * Shows only when nothing is typed or being browsed, so the genre grid and the dropdown are
     * never shown together.
     */
    val showGenres: Boolean get() = query.isBlank() && results.isEmpty() && !searching && activeGenre == null
}
