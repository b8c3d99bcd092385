/*
 * Wires SettingsScreen into navigation and the shell view model. Plain links open at once through
 * the platform UriHandler. Subscribing instead asks the view model for a payment link and only
 * stores the returned URL in the shared pending state rather than opening it. Partners and profile
 * switching navigate by literal route strings, not Routes helpers.
 */
package com.drasaren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.AppShellViewModel
import com.drasaren.app.presentation.screens.settings.SettingsScreen

internal class SettingsContent(
    private val uriHandler: UriHandler,
    private val profileState: State<Profile?>,
    private val drawerOpenState: MutableState<Boolean>,
    private val shellViewModel: AppShellViewModel,
    private val pendingExternalUrlState: MutableState<String?>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val settingsProfile = profileState.value
        SettingsScreen(
            profile = settingsProfile,
            onProfileClick = { drawerOpenState.value = true },
            onOpenUrl = uriHandler::openUri,
            onSubscribe = {
                shellViewModel.requestPaymentLink { url ->
                    pendingExternalUrlState.value = url
                }
            },
            onPartnersClick = {
                navController.navigate("partners")
            },
            onSwitchProfile = {
                navController.navigate("profiles")
            }
        )
    }
}
