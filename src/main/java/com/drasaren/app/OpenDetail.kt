/*
 * Navigates to the detail route built from a tapped media item's media type and id, pushing it
 * onto the back stack.
 */
package com.drasaren.app

import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.navigation.Routes

internal class OpenDetail(private val navController: NavHostController) : (MediaItem) -> Unit {
    override fun invoke(item: MediaItem) {
        navController.navigate(Routes.detail(item.mediaType, item.id))
    }
}
