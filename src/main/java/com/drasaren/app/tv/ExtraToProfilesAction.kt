/*
 * No-argument callback that navigates the held NavHostController to the "profiles" route.
 */
package com.drasaren.app.tv

import androidx.navigation.NavHostController

internal class ExtraToProfilesAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("profiles")
    }
}
