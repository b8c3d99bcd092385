/*
 * Loads saved progress records for the player's media id and type from the library repository.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.data.local.SavedProgress

internal class SavedProgressLookup(
    private val viewModel: PlayerViewModel,
) {
    suspend operator fun invoke(): List<SavedProgress> =
        viewModel.libraryRepository.localProgress(viewModel.mediaId, viewModel.mediaType)
}
