/*
 * Renders the search tab with the current profile and favorite keys, turning search-screen
 * callbacks into navigation, drawer and favorite actions; detail and favorite handling reuse the
 * home tab's callback classes.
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
import com.drasaren.app.presentation.navigation.Routes
import com.drasaren.app.presentation.screens.search.SearchScreen

@Composable
fun AnimatedContentScope.SearchDestination(
    shellViewModel: AppShellViewModel,
    profileState: State<Profile?>,
    favoriteKeysState: State<Set<String>>,
    drawerOpenState: MutableState<Boolean>,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Read here so the search screen recomposes with a new profile or favorite set.
    val profile = profileState.value
    val favoriteKeys = favoriteKeysState.value
    // Free-text results go through a route built from the query, while AI search uses a fixed
    // route.
    SearchScreen(
        profile = profile,
        favoriteKeys = favoriteKeys,
        onOpenDrawer = { drawerOpenState.value = true },
        onOpenDetail = OpenDetail(navController),
        onToggleFavorite = ToggleFavorite(shellViewModel),
        onOpenAiSearch = { navController.navigate("aiSearch") },
        onOpenResults = { query -> navController.navigate(Routes.resultsSearch(query)) },
    )
}
