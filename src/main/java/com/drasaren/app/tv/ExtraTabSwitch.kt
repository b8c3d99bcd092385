/*
 * Tab-selection callback that passes the chosen TvTab to the switchTab extension on the held
 * NavHostController.
 */
package com.drasaren.app.tv

import androidx.navigation.NavHostController
import com.drasaren.app.tv.components.TvTab

internal class ExtraTabSwitch(
    private val navController: NavHostController,
) : (TvTab) -> Unit {
    override fun invoke(tab: TvTab) {
        navController.switchTab(tab)
    }
}
