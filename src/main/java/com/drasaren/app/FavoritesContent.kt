/*
 * Wires FavoritesScreen into navigation. The current, possibly null profile is read from state on
 * each composition. The menu callback opens the shared drawer, and tapping an item navigates to
 * its detail route.
 */
package com.drasaren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.navigation.Routes
import com.drasaren.app.presentation.screens.favorites.FavoritesScreen

internal class FavoritesContent(
    private val profileState: State<Profile?>,
    private val drawerOpenState: MutableState<Boolean>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading profileState.value here subscribes this composable, so a profile change
        // recomposes the screen.
        val profile = profileState.value
        FavoritesScreen(
            profile = profile,
            onOpenMenu = { drawerOpenState.value = true },
            onOpenDetail = { item ->
                navController.navigate(Routes.detail(item.mediaType, item.id))
            }
        )
    }
}
