/*
 * Draws a scrollable row with one TvButton per season of the given details; clicking a button asks
 * the view model to select that season, and the button matching the state's selectedSeason is
 * shown as selected.
 */
package com.drasaren.app.tv.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.presentation.screens.detail.DetailUiState
import com.drasaren.app.presentation.screens.detail.DetailViewModel
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.tvSafeHorizontal

@Composable
private fun TvSeasonRow(
    details: MediaDetails,
    state: State<DetailUiState>,
    viewModel: DetailViewModel,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = tvSafeHorizontal),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keyed by seasonNumber, so season numbers must be unique; an empty season list gives an
        // empty row.
        items(
            count = details.seasons.size,
            key = { index -> details.seasons[index].seasonNumber },
        ) { index ->
            val season = details.seasons[index]
            // selected reads state.value during composition, so a new selectedSeason recomposes
            // the buttons and moves the highlight.
            TvButton(
                // Unnamed seasons fall back to their number
                text = season.name.ifBlank { "Saison ${season.seasonNumber}" },
                onClick = { viewModel.selectSeason(season.seasonNumber) },
                selected = season.seasonNumber == state.value.selectedSeason,
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
            )
        }
    }
}
