/*
 * Fetches the comments for the player's current media id from the library repository.
 */
package com.drasaren.app.presentation.screens.player

import com.drasaren.app.domain.model.Comment

internal class CommentsLoader(
    private val viewModel: PlayerViewModel,
) {
    suspend operator fun invoke(): List<Comment> =
        viewModel.libraryRepository.comments(viewModel.mediaId)
}
