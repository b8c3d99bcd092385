/*
 * Draws the season tab at a lazy-list index, marking it selected when its number equals the
 * state's selectedSeason and attaching a SelectSeasonAction.
 */
package com.drasaren.app.presentation.screens.offline_detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.drasaren.app.domain.model.SeasonSummary

class SeasonTabItem(
    private val items: List<com.drasaren.app.domain.model.SeasonSummary>,
    private val state: State<OfflineDetailUiState>,
    private val viewModel: OfflineDetailViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = scope.run { items[index] }
        // A blank name falls back to the number, so season 3 named "" shows "Saison 3".
        val label = item.name.ifBlank { "Saison ${item.seasonNumber}" }
        OfflineSeasonTab(
            label,
            item.seasonNumber == state.value.selectedSeason,
            SelectSeasonAction(viewModel, item),
        )
    }
}
