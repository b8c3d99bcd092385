package com.drasaren.app.tv

import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.navigation.Routes

internal class SearchDetailAction(
    private val navController: NavHostController,
) : (MediaItem) -> Unit {
    override fun invoke(it: MediaItem) {
        // Same detail route as home: media type plus item id.
        navController.navigate(Routes.detail(it.mediaType, it.id))
    }
}
