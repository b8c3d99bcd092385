/*
 * Content for the search destination: it shows TvSearchScreen for the current profile and hands it
 * four callbacks built on one NavHostController.
 */
package com.drasaren.app.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.tv.search.TvSearchScreen

internal class TvSearchRoute(
    private val navController: NavHostController,
    private val profileState: State<Profile?>,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Reading profileState.value here makes a profile change recompose the screen. Media
        // clicks open detail, onAskAi opens "aiSearch", tab changes go through switchTab, and the
        // profile button opens "profiles".
        TvSearchScreen(
            profile = profileState.value,
            onMediaClick = SearchDetailAction(navController),
            onAskAi = SearchAiSearchAction(navController),
            onNavigate = SearchTabSwitch(navController),
            onProfileClick = SearchToProfilesAction(navController),
        )
    }
}
