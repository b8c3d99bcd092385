package com.drasaren.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.drasaren.app.domain.model.AccessState
import com.drasaren.app.presentation.AppShellViewModel
import com.drasaren.app.presentation.UpdateInstallState
import com.drasaren.app.presentation.components.AccessGateOverlay
import com.drasaren.app.presentation.components.AccountDrawer
import com.drasaren.app.presentation.components.AccountDrawerItem
import com.drasaren.app.presentation.components.DrasarenBottomBar
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.components.LeaveAppSheet
import com.drasaren.app.presentation.components.OfflineOverlay
import com.drasaren.app.presentation.components.RateAppDialog
import com.drasaren.app.presentation.components.UpdateRequiredScreen
import com.drasaren.app.presentation.navigation.MainTab
import kotlinx.coroutines.delay

@Composable
fun DrasarenApp(model: AppShellViewModel = hiltViewModel()) {
    val signedIn by model.signedIn.collectAsStateWithLifecycle()
    val activeProfile by model.activeProfile.collectAsStateWithLifecycle()
    val isAdmin by model.isAdmin.collectAsStateWithLifecycle()
    val favoriteKeys by model.favoriteKeys.collectAsStateWithLifecycle()
    val accessState by model.accessState.collectAsStateWithLifecycle()
    val expiresAt by model.expiresAt.collectAsStateWithLifecycle()
    val firstName by model.firstName.collectAsStateWithLifecycle()
    val ratePrompt by model.ratePrompt.collectAsStateWithLifecycle()
    val updatePrompt by model.updatePrompt.collectAsStateWithLifecycle()
    val updateInstall by model.updateInstall.collectAsStateWithLifecycle()
    val isOnline by model.isOnline.collectAsStateWithLifecycle()
    val openingPaymentLink by model.openingPaymentLink.collectAsStateWithLifecycle()
    val startDestination by model.startDestination.collectAsStateWithLifecycle()
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    var drawerOpen by remember { mutableStateOf(false) }
    var sheetUrl by remember { mutableStateOf<String?>(null) }
    var retryingAccessGate by remember { mutableStateOf(false) }
    var retryingOffline by remember { mutableStateOf(false) }

    // Keyed on signedIn alone, so route is read as it stands when signedIn changes. popUpTo(0)
    // inclusive clears the whole back stack, so Back cannot return to a signed-in screen. Staying
    // put on "login" or "otp" avoids navigating the sign-in flow away from itself.
    LaunchedEffect(signedIn) {
        if (signedIn == false && route != "login" && route != "otp") {
            navController.navigate("login") {
                popUpTo(0) { inclusive = true }
            }
        }
        if (signedIn == true) {
            model.refreshAccount()
        }
    }

    // Null means not yet known. Returning here keeps NavHost from being built with a guessed start
    // route, and no effect below runs until both values are set.
    if (signedIn == null || startDestination == null) {
        FullScreenLoader()
        return
    }

    val signedInRoutes = setOf("home", "search", "favorites", "downloads", "settings")
    val showBottomBar = route in signedInRoutes
    // Online only, because offline is covered by the offline overlay. Downloads, offline detail
    // and the player stay usable without an active account. Settings, profiles and partners are
    // never gated. A null route shows no gate.
    val showAccessGate =
        accessState != AccessState.ACTIVE &&
            isOnline &&
            route != null &&
            route != "downloads" &&
            !route.startsWith("offlineDetail") &&
            !route.startsWith("player/") &&
            (route == "home" || route == "search" || route == "favorites" || route == "aiSearch" || route.startsWith("detail/") || route.startsWith("resultsSearch/"))
    // Every route that is not one of the four tabs, including screens without the bottom bar, maps
    // to HOME.
    val selectedTab =
        when (route) {
            "search" -> MainTab.SEARCH
            "favorites" -> MainTab.FAVORITES
            "downloads" -> MainTab.DOWNLOADS
            "settings" -> MainTab.SETTINGS
            else -> MainTab.HOME
        }

    // Children are drawn in order, so later overlays sit on top: offline above the access gate,
    // the drawer and leave sheet above both, and the update screen above everything.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        NavHost(
            navController = navController,
            startDestination = startDestination ?: "login",
        ) {
            composable("login") { loginScreen(navController = navController) }
            composable("otp") { otpScreen(model = model, navController = navController) }
            composable("profiles") { profilesScreen(navController = navController) }
            composable("home") {
                homeScreen(
                    model = model,
                    activeProfile = activeProfile,
                    favoriteKeys = favoriteKeys,
                    navController = navController,
                    toggleDrawer = { drawerOpen = it },
                )
            }
            composable("search") {
                searchScreen(
                    model = model,
                    activeProfile = activeProfile,
                    favoriteKeys = favoriteKeys,
                    drawerOpen = drawerOpen,
                    navController = navController,
                )
            }
            composable("aiSearch") { aiSearchScreen(model = model, navController = navController, favoriteKeys = favoriteKeys) }
            composable("favorites") {
                favoritesScreen(
                    activeProfile = activeProfile,
                    drawerOpen = drawerOpen,
                    navController = navController,
                )
            }
            composable("downloads") {
                downloadsScreen(
                    activeProfile = activeProfile,
                    drawerOpen = drawerOpen,
                    navController = navController,
                )
            }
            composable("settings") {
                settingsScreen(
                    uriHandler = uriHandler,
                    activeProfile = activeProfile,
                    model = model,
                    drawerOpen = drawerOpen,
                    sheetUrl = sheetUrl,
                    navController = navController,
                )
            }
            composable("partners") { partnersScreen(navController = navController) }
            composable(
                route = "resultsSearch/{query}",
                arguments = listOf(navArgument("query") { }),
            ) { resultsSearchScreen(navController = navController) }
            composable(
                route = "detail/{type}/{id}",
                arguments = listOf(navArgument("type") { }, navArgument("id") { }),
            ) { detailScreen(navController = navController) }
            composable(
                route = "offlineDetail/{type}/{id}",
                arguments = listOf(navArgument("type") { }, navArgument("id") { }),
            ) { offlineDetailScreen(navController = navController) }
            composable(
                route = "player/{type}/{id}/{season}/{episode}/{start}",
                arguments =
                    listOf(
                        navArgument("type") { },
                        navArgument("id") { },
                        navArgument("season") { },
                        navArgument("episode") { },
                        navArgument("start") { },
                    ),
            ) { playerScreen(navController = navController, model = model, showSheet = sheetUrl) }
        }

        if (showBottomBar) {
            DrasarenBottomBar(
                selectedTab = selectedTab,
                onTabSelected = { navController.switchTab(it) },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }

        if (showAccessGate) {
            AccessGateOverlay(
                accessState = accessState,
                firstName = firstName,
                expiresAt = expiresAt,
                onOpenStore = { model.requestPaymentLink { sheetUrl = it } },
                onRetry = {
                    retryingAccessGate = true
                    model.refreshAccount { retryingAccessGate = false }
                },
                retrying = retryingAccessGate,
                openingStore = openingPaymentLink,
                onSignOut = { model.signOut { navController.navigate("login") } },
            )
        }

        // Re-evaluated whenever any key changes, and only while signed in, online, active and on
        // home.
        LaunchedEffect(signedIn, isOnline, accessState, route) {
            if (signedIn == true && isOnline && accessState == AccessState.ACTIVE && route == "home") {
                model.evaluateRatePrompt()
            }
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        // isOnline is a key because the observer captures it, so a new observer is attached when
        // connectivity changes. The install permission is rechecked on every resume, even offline,
        // to catch a return from the permission settings screen.
        DisposableEffect(lifecycleOwner, isOnline) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    if (isOnline) model.checkForUpdate()
                    model.recheckInstallPermission()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
        // Also checks for an update when the device comes back online, not only on resume.
        LaunchedEffect(isOnline) {
            if (isOnline) model.checkForUpdate()
        }
        val latestVersion = updatePrompt
        // Starts the installer once per change to ReadyToInstall, without a tap.
        LaunchedEffect(updateInstall) {
            if (updateInstall == UpdateInstallState.ReadyToInstall) {
                model.launchUpdateInstaller(context)
            }
        }
        // Held back while an update is required, and shown only on screens that have the bottom
        // bar.
        if (ratePrompt.visible && showBottomBar && latestVersion == null) {
            RateAppDialog(
                state = ratePrompt,
                onSubmit = { rating, feedback -> model.submitRating(rating, feedback) },
                onDismiss = { model.dismissRatePrompt() },
            )
        }

        // Revérifie le compte toutes les 12 s tant que l'écran d'accès est affiché.
        LaunchedEffect(showAccessGate, isOnline) {
            // The loop is cancelled when the gate hides, the device goes offline or this leaves
            // composition. The first refresh comes after 12 s, not at once.
            if (!showAccessGate || !isOnline) return@LaunchedEffect
            while (true) {
                delay(12_000)
                model.refreshAccount()
            }
        }

        // Uses the same exemptions as the access gate, so offline content stays reachable.
        val showOffline =
            !isOnline &&
                route != null &&
                route != "downloads" &&
                !route.startsWith("offlineDetail") &&
                !route.startsWith("player/")

        if (showOffline) {
            OfflineOverlay(
                onOpenDownloads = { navController.switchTab(MainTab.DOWNLOADS) },
                onRetry = {
                    retryingOffline = true
                    model.refreshAccount { retryingOffline = false }
                },
                retrying = retryingOffline,
            )
        }

        val drawerSelectedItem =
            when (route) {
                "favorites" -> AccountDrawerItem.FAVORITES
                "downloads" -> AccountDrawerItem.DOWNLOADS
                "settings" -> AccountDrawerItem.SETTINGS
                else -> null
            }
        AccountDrawer(
            open = drawerOpen,
            activeProfile = activeProfile,
            isAdmin = isAdmin,
            selectedItem = drawerSelectedItem,
            onDismiss = { drawerOpen = false },
            onItemSelected = { item ->
                drawerOpen = false
                when (item) {
                    AccountDrawerItem.FAVORITES -> navController.switchTab(MainTab.FAVORITES)
                    AccountDrawerItem.DOWNLOADS -> navController.switchTab(MainTab.DOWNLOADS)
                    AccountDrawerItem.SETTINGS -> navController.switchTab(MainTab.SETTINGS)
                    AccountDrawerItem.SWITCH_PROFILE -> navController.navigate("profiles")
                    // The link is not opened directly. It goes through the leave sheet below for
                    // confirmation.
                    AccountDrawerItem.SUBSCRIPTION -> model.requestPaymentLink { sheetUrl = it }
                    AccountDrawerItem.ADMIN -> uriHandler.openUri("https://streaming.example/admin")
                    else -> Unit
                }
            },
            onSignOut = {
                drawerOpen = false
                model.signOut { navController.navigate("login") }
            },
        )

        // Clearing sheetUrl before opening the link dismisses the sheet, so it is not still
        // showing on return.
        sheetUrl?.let { currentUrl ->
            LeaveAppSheet(
                title = "Vous quittez l'application",
                body = "Cette action s'ouvre dans votre navigateur, sur le site streaming.example.",
                onContinue = {
                    sheetUrl = null
                    uriHandler.openUri(currentUrl)
                },
                onDismiss = { sheetUrl = null },
            )
        }
        // Keyed on the version, so a player route is left only once for each required version.
        // With false, "home" itself stays on the stack.
        latestVersion?.let { version ->
            LaunchedEffect(version.version) {
                if (route?.startsWith("player/") == true) {
                    navController.popBackStack("home", false)
                }
            }
            UpdateRequiredScreen(
                latestVersion = version.version,
                installState = updateInstall,
                onRetry = { model.startUpdateDownload() },
                onOpenInstallPermission = { model.openInstallPermissionSettings(context) },
                onInstallDownloaded = { model.launchUpdateInstaller(context) },
                onOpenWebDownload = {
                    uriHandler.openUri(version.url.takeIf { it.isNotBlank() } ?: "https://streaming.example/application-android")
                },
                onDismissSheet = { model.cancelUpdateDownload() },
            )
        }
    }
}

/**
 * Popping to "home" with saveState keeps home at the root and saves the tab being left.
 * launchSingleTop stops a second copy of the same tab, and restoreState brings back that tab's
 * saved stack.
 */
private fun NavHostController.switchTab(tab: MainTab) {
    navigate(tab.route) {
        popUpTo("home") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
