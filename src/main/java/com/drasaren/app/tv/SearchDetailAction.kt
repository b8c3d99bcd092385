/*
 * Callback that takes a media item and navigates to the route Routes.detail builds from the item's
 * mediaType and id.
 */
package com.drasaren.app.tv

import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.navigation.Routes

internal class SearchDetailAction(
    private val navController: NavHostController,
) : (MediaItem) -> Unit {
    override fun invoke(item: MediaItem) {
        navController.navigate(Routes.detail(item.mediaType, item.id))
    }
}
