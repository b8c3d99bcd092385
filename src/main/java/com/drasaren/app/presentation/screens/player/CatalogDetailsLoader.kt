package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.MediaDetails

/**
 * Offline details are read only when the catalog call yields no value; null means neither source
 * had any.
 */
internal class CatalogDetailsLoader(
    private val viewModel: PlayerViewModel,
) {
    // Falls back to the offline copy when the catalog request fails
    suspend operator fun invoke(): MediaDetails? =
        viewModel.catalogRepository.details(viewModel.mediaId, viewModel.mediaType)
            .getOrNull()
            ?: viewModel.downloadRepository.getOfflineMediaDetails(viewModel.mediaId, viewModel.mediaType)
}
