/*
 * Content for the home destination: it shows TvHomeScreen for the current profile and hands it
 * three navigation callbacks that share one NavHostController.
 */
package com.drasaren.app.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.tv.home.TvHomeScreen

internal class TvHomeRoute(
    private val navController: NavHostController,
    private val profileState: State<Profile?>,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Reading profileState.value here makes a profile change recompose the screen, and each
        // recomposition builds new action objects.
        TvHomeScreen(
            profile = profileState.value,
            onMediaClick = HomeDetailAction(navController),
            onNavigate = HomeTabSwitch(navController),
            onProfileClick = HomeToProfilesAction(navController),
        )
    }
}
