/*
 * Callback that pops the top entry off the held NavHostController's back stack.
 */
package com.drasaren.app.tv

import androidx.navigation.NavHostController

internal class TvOtpBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
