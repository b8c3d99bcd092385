/*
 * Holds the screen's state; a default instance is loading, with season 1 selected and no details,
 * episodes or error.
 */
package com.drasaren.app.presentation.screens.offline_detail

import com.drasaren.app.domain.model.MediaDetails

data class OfflineDetailUiState(
    val loading: Boolean = true,
    val details: MediaDetails? = null,
    val selectedSeason: Int = 1,
    val episodes: List<OfflineEpisodeUi> = emptyList(),
    val episodesLoading: Boolean = false,
    val error: String? = null,
)
