package com.drasaren.app.tv

import androidx.navigation.NavHostController
import com.drasaren.app.presentation.AppShellViewModel

// After a successful OTP login, reload the account and move on to profile selection.
internal class TvOtpSuccessAction(
    private val shellViewModel: AppShellViewModel,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Refresh is requested first, then navigation goes to profiles with ProfilesNavOptions
        // applied.
        shellViewModel.refreshAccount()
        navController.navigate("profiles", ProfilesNavOptions)
    }
}
