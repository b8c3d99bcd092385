/*
 * Callback forwarding a media item to the shell view model's favorite toggle; home and search
 * share it.
 */
package com.drasaren.app

import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.AppShellViewModel

internal class ToggleFavorite(private val shellViewModel: AppShellViewModel) : (MediaItem) -> Unit {
    override fun invoke(item: MediaItem) {
        shellViewModel.toggleFavorite(item)
    }
}
