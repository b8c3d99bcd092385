/*
 * Callback object that pops the top back-stack entry when invoked.
 */
package com.drasaren.app

import androidx.navigation.NavHostController

internal class NavigateBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
