/*
 * Content for the OTP login destination. A verified login runs TvOtpSuccessAction, which refreshes
 * the account through the shell view model and then opens profiles. Back runs TvOtpBackAction,
 * which pops the stack.
 */
package com.drasaren.app.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.presentation.AppShellViewModel
import com.drasaren.app.tv.auth.TvOtpScreen

internal class TvOtpRoute(
    private val shellViewModel: AppShellViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        TvOtpScreen(
            onVerified = TvOtpSuccessAction(shellViewModel, navController),
            onBack = TvOtpBackAction(navController),
        )
    }
}
