/*
 * No-argument callback that navigates the held NavHostController to the "aiSearch" route.
 */
package com.drasaren.app.tv

import androidx.navigation.NavHostController

internal class SearchAiSearchAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("aiSearch")
    }
}
