/*
 * Renders the season at a row index as a tab that is marked selected when its number matches
 * selectedSeason in the shared UI state; tapping the tab asks the view model to select that
 * season.
 */
package com.drasaren.app.presentation.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.drasaren.app.domain.model.SeasonSummary
import com.drasaren.app.presentation.screens.offline_detail.OfflineSeasonTab

class SeasonListItem(
    private val items: List<SeasonSummary>,
    private val state: State<DetailUiState>,
    private val viewModel: DetailViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val season = items[index]
        // Reading state.value during composition makes this row recompose when the selection
        // changes.
        val selected = season.seasonNumber == state.value.selectedSeason
        // A blank name falls back to "Saison" plus the number, so season 2 with a blank name reads
        // "Saison 2".
        OfflineSeasonTab(
            label = season.name.ifBlank { "Saison ${season.seasonNumber}" },
            selected = selected,
            onClick = SelectSeasonAction(
                viewModel = viewModel,
                season = season,
            ),
        )
    }
}
