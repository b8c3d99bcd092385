/*
 * Holds one home-screen snapshot: it starts as loading with empty content, and error stays null
 * unless the last load failed.
 */
package com.drasaren.app.presentation.screens.home

import com.drasaren.app.data.repository.CatalogRow
import com.drasaren.app.domain.model.MediaItem

data class HomeUiState(
    val loading: Boolean = true,
    val hero: List<MediaItem> = emptyList(),
    val rows: List<CatalogRow> = emptyList(),
    val error: String? = null,
)
