/*
 * Content for the profile-selection destination. Picking a profile runs ProfilesToHomeAction,
 * which opens "home" and pops "profiles" off the back stack.
 */
package com.drasaren.app.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.tv.profiles.TvProfilesScreen

internal class TvProfilesRoute(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        TvProfilesScreen(onProfileSelected = ProfilesToHomeAction(navController))
    }
}
