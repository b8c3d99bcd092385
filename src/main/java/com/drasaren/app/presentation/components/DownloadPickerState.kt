package com.drasaren.app.presentation.components

import com.drasaren.app.domain.model.StreamOption

/**
 * State of the download-source picker: the title, whether sources are still
 * loading, the resolved sources and an optional error message.
 */
data class DownloadPickerState(
    val title: String,
    val loading: Boolean = true,
    val sources: List<StreamOption> = emptyList(),
    val error: String? = null,
)
