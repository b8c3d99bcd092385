/*
 * Downloads screen state, starting as loading with no items.
 */
package com.drasaren.app.presentation.screens.downloads

data class DownloadsUiState(
    val isLoading: Boolean = true,
    val items: List<DownloadedMediaItemUi> = emptyList(),
    val totalStorageUsedFormatted: String = "",
)
