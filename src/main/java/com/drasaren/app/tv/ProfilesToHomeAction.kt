/*
 * Callback that opens "home" with HomeNavOptions, so back from home skips the profiles screen.
 */
package com.drasaren.app.tv

import androidx.navigation.NavHostController

internal class ProfilesToHomeAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("home", HomeNavOptions)
    }
}
