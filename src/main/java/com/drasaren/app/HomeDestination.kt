/*
 * Renders the home tab, feeding the current profile and favorite keys into the home screen and
 * mapping its callbacks to tab switching, the shared drawer flag, detail navigation and favorite
 * toggling.
 */
package com.drasaren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.AppShellViewModel
import com.drasaren.app.presentation.navigation.MainTab
import com.drasaren.app.presentation.screens.home.HomeScreen

@Composable
fun AnimatedContentScope.HomeDestination(
    shellViewModel: AppShellViewModel,
    profileState: State<Profile?>,
    favoriteKeysState: State<Set<String>>,
    navController: NavHostController,
    drawerOpenState: MutableState<Boolean>,
    entry: NavBackStackEntry,
) {
    // Reading these values inside the composable makes it recompose when the profile or favorites
    // change.
    val profile = profileState.value
    val favoriteKeys = favoriteKeysState.value

    // The profile click only sets the shared drawer flag to true; nothing here resets it.
    HomeScreen(
        profile = profile,
        favoriteKeys = favoriteKeys,
        onNavigateToSearch = { navController.switchTab(MainTab.SEARCH) },
        onProfileClick = { drawerOpenState.value = true },
        onMediaClick = OpenDetail(navController),
        onToggleFavorite = ToggleFavorite(shellViewModel),
    )
}
