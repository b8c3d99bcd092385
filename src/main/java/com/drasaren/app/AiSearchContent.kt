/*
 * Adapts AiSearchScreen to the navigation host. Each composition reads the current favorite keys,
 * and its callbacks pop the back stack, open a tapped item's detail route, or pass the item to the
 * shell view model to toggle its favorite.
 */
package com.drasaren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.presentation.AppShellViewModel
import com.drasaren.app.presentation.navigation.Routes
import com.drasaren.app.presentation.screens.search.AiSearchScreen

internal class AiSearchContent(
    private val shellViewModel: AppShellViewModel,
    private val navController: NavHostController,
    private val favoriteKeysState: State<Set<String>>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AiSearchScreen(
            onBack = { navController.popBackStack() },
            onMediaClick = { item -> navController.navigate(Routes.detail(item.mediaType, item.id)) },
            favoriteKeys = favoriteKeysState.value,
            onToggleFavorite = { item ->
                shellViewModel.toggleFavorite(item)
            }
        )
    }
}
