/*
 * Hosts the TV app's navigation and the overlays above it, all driven by flows from one
 * AppShellViewModel. A full-screen loader shows until both sign-in status and the start
 * destination are known. After that, a NavHost builds each route through a small helper that wires
 * its navigation callbacks. Three effects run alongside it: a redirect to login when signed out,
 * an account poll while the access gate is up, and an update check while online. An access-gate
 * dialog, a payment QR dialog and a mandatory update screen sit over the NavHost, each shown by
 * its own piece of state.
 */
package com.drasaren.app.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.drasaren.app.AiSearchContent
import com.drasaren.app.data.repository.LatestAppVersion
import com.drasaren.app.domain.model.AccessState
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.AppShellViewModel
import com.drasaren.app.presentation.components.AccessGateOverlay
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.navigation.Routes
import com.drasaren.app.presentation.screens.player.PlayerScreen
import com.drasaren.app.tv.auth.TvLoginScreen
import com.drasaren.app.tv.components.TvSubscribeQrDialog
import com.drasaren.app.tv.components.TvTab
import com.drasaren.app.tv.components.TvUpdateRequiredScreen
import com.drasaren.app.tv.detail.TvDetailScreen
import com.drasaren.app.tv.favorites.TvFavoritesScreen
import com.drasaren.app.tv.settings.TvSettingsScreen
import kotlinx.coroutines.delay

/**
 * Each collected value feeds either the route table, the gate condition or an overlay, so a change
 * to any of them recomposes only the parts that read it.
 */
@Composable
fun TvApp(shellViewModel: AppShellViewModel = hiltViewModel()) {
    // A null here means the value is not known yet and keeps the loader on screen.
    val signedIn by shellViewModel.signedIn.collectAsStateWithLifecycle()
    val startDestination by shellViewModel.startDestination.collectAsStateWithLifecycle()
    // Kept as State objects: the destinations read them, so a change recomposes only the screen.
    val activeProfile = shellViewModel.activeProfile.collectAsStateWithLifecycle()
    val favoriteKeys = shellViewModel.favoriteKeys.collectAsStateWithLifecycle()
    val accessState by shellViewModel.accessState.collectAsStateWithLifecycle()
    val expiresAt by shellViewModel.expiresAt.collectAsStateWithLifecycle()
    val firstName by shellViewModel.firstName.collectAsStateWithLifecycle()
    val isOnline by shellViewModel.isOnline.collectAsStateWithLifecycle()
    val openingPaymentLink by shellViewModel.openingPaymentLink.collectAsStateWithLifecycle()
    val updatePrompt by shellViewModel.updatePrompt.collectAsStateWithLifecycle()

    val navController = rememberNavController()
    val backEntry by navController.currentBackStackEntryAsState()
    // This is the destination's route pattern, not the filled-in path, so a detail screen reports
    // "detail/{type}/{id}" and the prefix checks below match it.
    val currentRoute = backEntry?.destination?.route

    // A non-null URL shows the QR dialog, and dismissing the dialog sets it back to null.
    var paymentQrUrl by remember { mutableStateOf<String?>(null) }
    // Set when Retry is pressed and cleared by the refresh callback, so the overlay can show
    // progress.
    var retryingAccessGate by remember { mutableStateOf(false) }

    // Shared by the settings screen, the player and the access gate, so all three open the same QR
    // dialog.
    fun showPaymentQr() {
        shellViewModel.requestPaymentLink { url -> paymentQrUrl = url }
    }

    // Navigation & timers
    LaunchedEffect(signedIn) {
        // The effect reruns only when signedIn changes, and it reads currentRoute at that moment.
        // A null signedIn matches neither branch, so nothing happens.
        when {
            signedIn == false && currentRoute != "login" && currentRoute != "otp" ->
                navController.navigate("login") { popUpTo(0) { inclusive = true } }

            // Each switch to signed in refreshes the account, which can change accessState and so
            // the gate.
            signedIn == true -> shellViewModel.refreshAccount()
        }
    }

    // The gate covers only content routes, and only while online. Login, otp, profiles, settings
    // and player are never blocked. For example, an expired account on "settings" sees no gate,
    // while the same account on "detail/{type}/{id}" does.
    val showAccessGate = accessState != AccessState.ACTIVE &&
        isOnline &&
        currentRoute != null &&
        (currentRoute == "home" || currentRoute == "search" || currentRoute == "favorites" ||
            currentRoute == "aiSearch" || currentRoute.startsWith("detail/") ||
            currentRoute.startsWith("resultsSearch/"))

    // While the gate is shown, poll the account so an activated subscription unlocks the app
    LaunchedEffect(showAccessGate, isOnline) {
        // The effect is keyed on both values, so hiding the gate or going offline restarts it, and
        // the old loop is cancelled.
        if (!showAccessGate || !isOnline) return@LaunchedEffect
        while (true) {
            // The wait comes first, so the first refresh happens 12 seconds after the gate
            // appears.
            delay(12_000L)
            shellViewModel.refreshAccount()
        }
    }

    LaunchedEffect(isOnline) {
        if (!isOnline) return@LaunchedEffect
        while (true) {
            // The check runs at once, then every 960,000 ms (16 minutes). Going offline cancels
            // the loop.
            shellViewModel.checkForUpdate()
            delay(960_000L)
        }
    }

    // The early return keeps the NavHost from being built until its start destination is fixed.
    if (signedIn == null || startDestination == null) {
        FullScreenLoader()
        return
    }

    Box(Modifier.fillMaxSize()) {
        // A delegated property cannot be smart-cast, so the elvis is needed even after the null
        // check above. TV has no downloads route: an offline start with a stored profile opens
        // home instead.
        NavHost(
            navController = navController,
            startDestination = if (startDestination == "downloads") "home" else startDestination ?: "login",
        ) {
            // Each helper reads the shared State objects inside its own destination, not here.
            composable("login") { loginScreen(navController) }
            composable("otp") { otpScreen(shellViewModel, navController, it) }
            composable("profiles") { profilesScreen(navController, it) }
            composable("home") { homeScreen(navController, activeProfile, it) }
            composable("search") { searchScreen(navController, activeProfile, it) }
            composable("favorites") { favoritesScreen(navController, activeProfile) }
            composable("settings") { settingsScreen(onShowQr = ::showPaymentQr, navController, activeProfile, shellViewModel) }
            composable("aiSearch") { aiSearchScreen(shellViewModel, navController, favoriteKeys, it) }
            // The arguments carry no type, so they are read as strings and parsed in detailScreen.
            composable(
                route = "detail/{type}/{id}",
                arguments = listOf(navArgument("type") { }, navArgument("id") { }),
            ) { detailScreen(navController, it) }
            composable(
                route = "player/{type}/{id}/{season}/{episode}/{start}",
                arguments = listOf(
                    navArgument("type") { },
                    navArgument("id") { },
                    navArgument("season") { },
                    navArgument("episode") { },
                    navArgument("start") { },
                ),
            ) { playerScreen(::showPaymentQr, navController) }
        }

        if (showAccessGate) {
            // The dismiss handler is empty and Back is disabled, so the dialog closes only when
            // showAccessGate becomes false, for example after a refresh makes the account active.
            Dialog(
                onDismissRequest = {},
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    usePlatformDefaultWidth = false,
                ),
            ) {
                AccessGateOverlay(
                    accessState = accessState,
                    expiresAt = expiresAt,
                    firstName = firstName,
                    onSubscribe = { showPaymentQr() },
                    onRetry = {
                        retryingAccessGate = true
                        shellViewModel.refreshAccount { retryingAccessGate = false }
                    },
                    retrying = retryingAccessGate,
                    subscribing = openingPaymentLink,
                )
            }
        }

        // Dismissing the dialog clears the URL, and the next showPaymentQr call sets a new one.
        paymentQrUrl?.let { url ->
            TvSubscribeQrDialog(url = url, onDismiss = { paymentQrUrl = null })
        }

        // Mandatory update overlay
        updatePrompt?.let { ver ->
            LaunchedEffect(ver.version) {
                // currentRoute is read when the effect starts for this version. Playback is popped
                // back to home, and the update screen is drawn over the NavHost.
                if (currentRoute?.startsWith("player/") == true) {
                    navController.popBackStack("home", inclusive = false)
                }
            }
            TvUpdateRequiredScreen(newVersion = ver.version)
        }
    }
}

/**
 * launchSingleTop stops a tab that is already on top from being pushed a second time.
 */
internal fun NavHostController.switchTab(tab: TvTab) {
    navigate(tab.route) { launchSingleTop = true }
}

@Composable
private fun loginScreen(navController: NavHostController) {
    // Login stays on the stack under otp, so Back from otp returns to it.
    TvLoginScreen(onCodeSent = { navController.navigate("otp") })
}

@Composable
private fun AnimatedContentScope.otpScreen(
    shellViewModel: AppShellViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Builds the route object each time this composes and runs its Content with this entry inside
    // the animated scope.
    with(TvOtpRoute(shellViewModel, navController)) { Content(entry) }
}

@Composable
private fun AnimatedContentScope.profilesScreen(navController: NavHostController, entry: NavBackStackEntry) {
    with(TvProfilesRoute(navController)) { Content(entry) }
}

@Composable
private fun AnimatedContentScope.homeScreen(
    navController: NavHostController,
    profileState: State<Profile?>,
    entry: NavBackStackEntry,
) {
    with(TvHomeRoute(navController, profileState)) { Content(entry) }
}

@Composable
private fun AnimatedContentScope.searchScreen(
    navController: NavHostController,
    profileState: State<Profile?>,
    entry: NavBackStackEntry,
) {
    with(TvSearchRoute(navController, profileState)) { Content(entry) }
}

@Composable
private fun favoritesScreen(navController: NavHostController, profileState: State<Profile?>) {
    // Reading profileState.value here means a profile change recomposes only this destination.
    TvFavoritesScreen(
        profile = profileState.value,
        onMediaClick = ExtraDetailAction(navController),
        onNavigate = ExtraTabSwitch(navController),
        onProfileClick = ExtraToProfilesAction(navController),
    )
}

@Composable
private fun settingsScreen(
    onShowQr: () -> Unit,
    navController: NavHostController,
    profileState: State<Profile?>,
    shellViewModel: AppShellViewModel,
) {
    TvSettingsScreen(
        profile = profileState.value,
        onSwitchProfile = { navController.navigate("profiles") },
        onSubscribe = onShowQr,
        // popUpTo(0) clears the stack, as the signedIn effect does, so Back cannot return.
        onSignOut = { shellViewModel.signOut { navController.navigate("login") { popUpTo(0) { inclusive = true } } } },
        onNavigate = ExtraTabSwitch(navController),
        onProfileClick = ExtraToProfilesAction(navController),
    )
}

@Composable
private fun AnimatedContentScope.aiSearchScreen(
    shellViewModel: AppShellViewModel,
    navController: NavHostController,
    favoriteKeysState: State<Set<String>>,
    entry: NavBackStackEntry,
) {
    // AiSearchContent returns a composable function, which is then called with this scope and the
    // entry.
    AiSearchContent(shellViewModel, navController, favoriteKeysState)(this, entry)
}

@Composable
private fun detailScreen(navController: NavHostController, entry: NavBackStackEntry) {
    // The player route takes the type and id of this detail entry.
    val type = MediaType.from(entry.arguments?.getString("type"))
    // A missing or non-numeric id becomes 0; for example "42" gives 42 and "abc" gives 0.
    val id = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
    // The season, episode and start that TvDetailScreen supplies are joined with this entry's type
    // and id to build the player path.
    TvDetailScreen(
        onPlay = { season, episode, start -> navController.navigate(Routes.player(type, id, season, episode, start)) },
        onMediaClick = ExtraDetailAction(navController),
    )
}

/**
 * Back pops exactly one entry, which returns to the screen that opened the player.
 */
@Composable
private fun playerScreen(onShowQr: () -> Unit, navController: NavHostController) {
    // On TV, the premium block's subscribe button shows the payment QR code.
    PlayerScreen(onBack = { navController.popBackStack() }, onSubscribe = onShowQr, tvMode = true)
}
