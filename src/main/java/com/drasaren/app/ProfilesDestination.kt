package com.drasaren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.presentation.screens.profiles.ProfilesScreen

@Composable
fun AnimatedContentScope.ProfilesDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    ProfilesScreen(
        onProfileSelected = {
            // Leave the profile picker for good once a profile is chosen. Popping the whole stack
            // also drops a home entry left under the picker by a profile switch.
            navController.navigate("home") {
                popUpTo(0) { inclusive = true }
            }
        },
    )
}
