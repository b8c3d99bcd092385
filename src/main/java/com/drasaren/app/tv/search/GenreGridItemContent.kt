/*
 * Renders one genre cell by index, combining a fixed genre list with the shared search UI state
 * and the view model that handles taps.
 */
package com.drasaren.app.tv.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.drasaren.app.data.repository.CatalogGenre
import com.drasaren.app.presentation.screens.search.SearchUiState
import com.drasaren.app.presentation.screens.search.SearchViewModel

// Genre grid cell: uses the loaded genre poster if present, else the genre's own image.
class GenreGridItemContent(
    private val items: List<CatalogGenre>,
    private val state: State<SearchUiState>,
    private val viewModel: SearchViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val genre = items[index]
        // Reading state.value during composition makes the cell recompose when the poster map
        // changes; an id with no entry yields null.
        val genrePoster = state.value.genrePosters[genre.id]
        val posterUrl = genrePoster ?: genre.imageUrl
        TvGenreCard(genre = genre, imageUrl = posterUrl, onClick = { viewModel.openGenre(genre) })
    }
}
