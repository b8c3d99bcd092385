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
        onEnterApp = {
            // Leave the profile picker for good once a profile is chosen
            navController.navigate("home") {
                popUpTo("profiles") { inclusive = true }
            }
        },
    )
}
