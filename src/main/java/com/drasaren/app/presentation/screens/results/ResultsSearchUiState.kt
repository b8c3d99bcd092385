/*
 * Search screen state; loading defaults to true, so a fresh state shows progress.
 */
package com.drasaren.app.presentation.screens.results

import com.drasaren.app.domain.model.MediaItem

data class ResultsSearchUiState(
    val query: String = "",
    val loading: Boolean = true,
    val results: List<MediaItem> = emptyList(),
    val error: String? = null,
)
