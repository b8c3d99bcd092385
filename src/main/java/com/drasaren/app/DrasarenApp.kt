/*
 * Builds the app's root screen. It collects the shell view model's flows as Compose state, shows a
 * loader until sign-in status and the start route are known, and then hosts the navigation graph
 * in one Box with overlays stacked on top. The current back-stack route decides which overlays
 * appear: the bottom bar, the access gate, the offline overlay, the rate dialog, the drawer, the
 * leave-app sheet and the update screen. Screen callbacks lead back into the view model
 * (refreshAccount, requestPaymentLink, signOut, the update actions). A shared nullable URL state
 * holds external links behind a confirmation sheet, and a sign-out resets the back stack to login.
 */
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
import com.drasaren.app.core.AppConfig
import com.drasaren.app.domain.model.AccessState
import com.drasaren.app.domain.model.MediaType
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
import com.drasaren.app.presentation.navigation.Routes
import com.drasaren.app.presentation.screens.auth.LoginScreen
import com.drasaren.app.presentation.screens.auth.OtpScreen
import com.drasaren.app.presentation.screens.detail.DetailScreen
import com.drasaren.app.presentation.screens.offline_detail.OfflineDetailScreen
import com.drasaren.app.presentation.screens.partners.PartnersScreen
import com.drasaren.app.presentation.screens.player.PlayerScreen
import com.drasaren.app.presentation.screens.results.ResultsSearchScreen
import kotlinx.coroutines.delay

/**
 * The model defaults to the Hilt view model scoped to the caller. Every flow is collected with
 * lifecycle awareness, so collection pauses while the host is stopped.
 */
@Composable
fun DrasarenApp(model: AppShellViewModel = hiltViewModel()) {
    // signedIn has three states. null means not yet known and keeps the loader up, false sends the
    // user to login, and true triggers an account refresh.
    val signedIn by model.signedIn.collectAsStateWithLifecycle()
    // The destinations take State objects and read them themselves, so they recompose on change.
    val activeProfileState = model.activeProfile.collectAsStateWithLifecycle()
    // The unwrapped value is read only by the drawer. The State object itself goes to the
    // destinations.
    val activeProfile by activeProfileState
    val isAdmin by model.isAdmin.collectAsStateWithLifecycle()
    val favoriteKeysState = model.favoriteKeys.collectAsStateWithLifecycle()
    val favoriteKeys by favoriteKeysState
    val accessState by model.accessState.collectAsStateWithLifecycle()
    val expiresAt by model.expiresAt.collectAsStateWithLifecycle()
    val firstName by model.firstName.collectAsStateWithLifecycle()
    val ratePrompt by model.ratePrompt.collectAsStateWithLifecycle()
    val updatePrompt by model.updatePrompt.collectAsStateWithLifecycle()
    val updateInstall by model.updateInstall.collectAsStateWithLifecycle()
    val isOnline by model.isOnline.collectAsStateWithLifecycle()
    val openingPaymentLink by model.openingPaymentLink.collectAsStateWithLifecycle()
    val startDestination by model.startDestination.collectAsStateWithLifecycle()
    // The controller is remembered, so the back stack survives recomposition of this function.
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // For these string routes, destination.route is the declared pattern, such as
    // "detail/{type}/{id}", not the filled path. That is why the checks below compare against
    // prefixes like "detail/" and "player/".
    val route = backStackEntry?.destination?.route
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    // The drawer flag is kept as a State object so that destinations given drawerOpenState can
    // open the drawer by writing to it.
    val drawerOpenState = remember { mutableStateOf(false) }
    var drawerOpen by drawerOpenState
    // A non-null sheetUrl shows LeaveAppSheet. This same State is wrapped by showSheet, which is
    // handed to requestPaymentLink, and it is also given to SettingsContent.
    val sheetUrlState = remember { mutableStateOf<String?>(null) }
    var sheetUrl by sheetUrlState
    val showSheet = remember { PendingExternalUrlSetter(sheetUrlState) }
    // These flags drive the overlays' progress indicators. Each is set before refreshAccount and
    // cleared in the callback passed to it.
    var retryingAccessGate by remember { mutableStateOf(false) }
    val retryingOfflineState = remember { mutableStateOf(false) }
    var retryingOffline by retryingOfflineState

    // The effect is keyed only on signedIn. route is read as it stands when the effect starts, so
    // a sign-out already on login or otp causes no navigation.
    LaunchedEffect(signedIn) {
        if (signedIn == false && route != "login" && route != "otp") {
            // popUpTo(0) inclusive empties the whole back stack, so Back cannot return to
            // signed-in screens.
            navController.navigate("login") {
                popUpTo(0) { inclusive = true }
            }
        }
        if (signedIn == true) {
            model.refreshAccount()
        }
    }

    // This returns before the NavHost is built. The graph is therefore never created with an
    // unknown start destination.
    if (signedIn == null || startDestination == null) {
        FullScreenLoader()
        return
    }

    // Only these five top-level routes show the bottom bar. Profiles, detail, player and the other
    // pushed routes hide it.
    val signedInRoutes = setOf("home", "search", "favorites", "downloads", "settings")
    val showBottomBar = route in signedInRoutes
    // The gate needs an inactive account, a connection and one of the browsing routes. For
    // example, "detail/{type}/{id}" shows it, while "player/..." and "downloads" never do. When
    // offline the gate stays hidden, so the offline overlay shows alone.
    val showAccessGate =
        accessState != AccessState.ACTIVE &&
            isOnline &&
            route != null &&
            route != "downloads" &&
            !route.startsWith("offlineDetail") &&
            !route.startsWith("player/") &&
            (route == "home" || route == "search" || route == "favorites" || route == "aiSearch" || route.startsWith("detail/") || route.startsWith("resultsSearch/"))
    // Any other route falls back to HOME. This is harmless because the bar is hidden outside
    // signedInRoutes.
    val selectedTab =
        when (route) {
            "search" -> MainTab.SEARCH
            "favorites" -> MainTab.FAVORITES
            "downloads" -> MainTab.DOWNLOADS
            "settings" -> MainTab.SETTINGS
            else -> MainTab.HOME
        }

    // Box draws its children in order, so every later child (gate, offline overlay, drawer, sheet,
    // update screen) is painted over the NavHost and over the children before it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        NavHost(
            navController = navController,
            startDestination = startDestination ?: "login",
        ) {
            composable("login") { LoginScreen(onCodeSent = { navController.navigate("otp") }) }
            // popUpTo("login") inclusive removes both login and otp, so Back from profiles leaves
            // the app instead of returning to sign-in.
            composable("otp") {
                OtpScreen(
                    onVerified = {
                        model.refreshAccount()
                        navController.navigate("profiles") { popUpTo("login") { inclusive = true } }
                    },
                    onBack = NavigateBack(navController),
                )
            }
            composable("profiles") { entry -> ProfilesDestination(navController, entry) }
            composable("home") { entry ->
                HomeDestination(
                    shellViewModel = model,
                    profileState = activeProfileState,
                    favoriteKeysState = favoriteKeysState,
                    navController = navController,
                    drawerOpenState = drawerOpenState,
                    entry = entry,
                )
            }
            composable("search") { entry ->
                SearchDestination(
                    shellViewModel = model,
                    profileState = activeProfileState,
                    favoriteKeysState = favoriteKeysState,
                    drawerOpenState = drawerOpenState,
                    navController = navController,
                    entry = entry,
                )
            }
            // AiSearchContent and the next three builders are constructed with their dependencies
            // and then invoked with this composable scope and the back-stack entry.
            composable("aiSearch") { entry -> AiSearchContent(model, navController, favoriteKeysState)(this, entry) }
            composable("favorites") { entry ->
                FavoritesContent(activeProfileState, drawerOpenState, navController)(this, entry)
            }
            composable("downloads") { entry ->
                DownloadsContent(activeProfileState, drawerOpenState, navController)(this, entry)
            }
            composable("settings") { entry ->
                SettingsContent(uriHandler, activeProfileState, drawerOpenState, model, sheetUrlState, navController)(this, entry)
            }
            composable("partners") { PartnersScreen(onBack = NavigateBack(navController)) }
            composable(
                route = "resultsSearch/{query}",
                arguments = listOf(navArgument("query") { }),
            ) {
                // favoriteKeys is passed unwrapped here, so this destination recomposes whenever
                // the favorites set changes.
                ResultsSearchScreen(
                    onBack = NavigateBack(navController),
                    onOpenDetail = OpenDetail(navController),
                    favoriteKeys = favoriteKeys,
                    onToggleFavorite = ToggleFavorite(model),
                )
            }
            composable(
                route = "detail/{type}/{id}",
                arguments = listOf(navArgument("type") { }, navArgument("id") { }),
            ) {
                DetailScreen(
                    onBack = NavigateBack(navController),
                    onPlay = { type, id, season, episode, startSeconds ->
                        navController.navigate(Routes.player(type, id, season, episode, startSeconds))
                    },
                    onOpenDetail = OpenDetail(navController),
                )
            }
            composable(
                route = "offlineDetail/{type}/{id}",
                arguments = listOf(navArgument("type") { }, navArgument("id") { }),
            ) { entry ->
                // The player finds the downloaded file itself, so the offline route plays from 0 s.
                val type = MediaType.from(entry.arguments?.getString("type"))
                // A missing or non-numeric id becomes 0. type is resolved by MediaType.from from
                // the raw string, which may be null.
                val id = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
                OfflineDetailScreen(
                    onBack = NavigateBack(navController),
                    onPlay = { season, episode -> navController.navigate(Routes.player(type, id, season, episode, 0)) },
                )
            }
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
            ) {
                // tvMode is fixed to false in this shell. Subscribing from the player goes through
                // the same payment-link flow as the gate and the drawer.
                PlayerScreen(
                    onBack = NavigateBack(navController),
                    onSubscribe = { model.requestPaymentLink(showSheet) },
                    tvMode = false,
                )
            }
        }

        if (showBottomBar) {
            DrasarenBottomBar(
                selectedTab = selectedTab,
                onTabSelected = { navController.switchTab(it) },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }

        // onRetry sets retryingAccessGate and clears it in the refreshAccount callback. Logging
        // out navigates to login, with the whole stack cleared, only once signOut calls back.
        if (showAccessGate) {
            AccessGateOverlay(
                accessState = accessState,
                firstName = firstName,
                expiresAt = expiresAt,
                onSubscribe = { model.requestPaymentLink(showSheet) },
                onRetry = {
                    retryingAccessGate = true
                    model.refreshAccount { retryingAccessGate = false }
                },
                retrying = retryingAccessGate,
                subscribing = openingPaymentLink,
                onLogout = { model.signOut { navController.navigate("login") { popUpTo(0) { inclusive = true } } } },
            )
        }

        // The effect reruns when any key changes. For example, returning to home while online and
        // active evaluates the rate prompt again.
        LaunchedEffect(signedIn, isOnline, accessState, route) {
            if (signedIn == true && isOnline && accessState == AccessState.ACTIVE && route == "home") {
                model.evaluateRatePrompt()
            }
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        // isOnline is a key because the observer captures it. When connectivity changes, the old
        // observer is removed in onDispose and a fresh one reads the current value. Each resume
        // rechecks the install permission even when offline.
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
        // This also runs on first composition. It repeats the update check whenever the connection
        // comes back.
        LaunchedEffect(isOnline) {
            if (isOnline) model.checkForUpdate()
        }
        // A non-null updatePrompt means an update is required. It blocks the rate dialog and shows
        // UpdateRequiredScreen over everything else.
        val latestVersion = updatePrompt
        LaunchedEffect(updateInstall) {
            // The installer starts on its own once the download is ready. onInstall on the update
            // screen can start it again by hand.
            if (updateInstall == UpdateInstallState.ReadyToInstall) {
                model.launchUpdateInstaller(context)
            }
        }
        if (ratePrompt.visible && showBottomBar && latestVersion == null) {
            RateAppDialog(
                state = ratePrompt,
                onSubmit = { rating, feedback -> model.submitRating(rating, feedback) },
                onDismiss = { model.dismissRatePrompt() },
            )
        }

        // Revérifie le compte toutes les 12 s tant que l'écran d'accès est affiché.
        LaunchedEffect(showAccessGate, isOnline) {
            // LaunchedEffect cancels its coroutine when either key changes, so the loop ends at
            // the suspended delay as soon as the gate hides or the connection drops. The first
            // refresh comes 12 s after the gate appears.
            if (!showAccessGate || !isOnline) return@LaunchedEffect
            while (true) {
                delay(12_000)
                model.refreshAccount()
            }
        }

        // Unlike the gate, this overlay covers every route except downloads, offline detail and
        // the player, including login and profiles. A null route shows nothing.
        val showOffline =
            !isOnline &&
                route != null &&
                route != "downloads" &&
                !route.startsWith("offlineDetail") &&
                !route.startsWith("player/")

        if (showOffline) {
            // Going to downloads also removes the overlay, since that route is excluded above.
            OfflineOverlay(
                onGoToDownloads = { navController.switchTab(MainTab.DOWNLOADS) },
                onRetry = {
                    retryingOffline = true
                    model.refreshAccount(ClearRetryingOffline(retryingOfflineState))
                },
                retrying = retryingOffline,
            )
        }

        // Only the three tab items can be highlighted. On any other route nothing is marked.
        val drawerSelectedItem =
            when (route) {
                "favorites" -> AccountDrawerItem.FAVORITES
                "downloads" -> AccountDrawerItem.DOWNLOADS
                "settings" -> AccountDrawerItem.SETTINGS
                else -> null
            }
        // The drawer is always composed, and drawerOpen only toggles its visibility. Each action
        // closes it first.
        AccountDrawer(
            visible = drawerOpen,
            profile = activeProfile,
            isAdmin = isAdmin,
            currentItem = drawerSelectedItem,
            onDismiss = { drawerOpen = false },
            onSelect = { item ->
                drawerOpen = false
                when (item) {
                    AccountDrawerItem.FAVORITES -> navController.switchTab(MainTab.FAVORITES)
                    AccountDrawerItem.DOWNLOADS -> navController.switchTab(MainTab.DOWNLOADS)
                    AccountDrawerItem.SETTINGS -> navController.switchTab(MainTab.SETTINGS)
                    // Profiles is pushed onto the stack rather than switched to, so Back returns
                    // to the current screen.
                    AccountDrawerItem.SWITCH_PROFILE -> navController.navigate("profiles")
                    AccountDrawerItem.SUBSCRIPTION -> model.requestPaymentLink(showSheet)
                    // The admin URL opens directly, without the leave-app sheet used for the
                    // payment link.
                    AccountDrawerItem.ADMIN -> uriHandler.openUri(AppConfig.adminUrl)
                    else -> Unit
                }
            },
            onLogout = {
                drawerOpen = false
                model.signOut { navController.navigate("login") { popUpTo(0) { inclusive = true } } }
            },
        )

        // currentUrl is captured before onConfirm clears sheetUrl, so the URL still opens after
        // the state is set to null.
        sheetUrl?.let { currentUrl ->
            LeaveAppSheet(
                title = "Vous quittez l'application",
                message = "Cette action s'ouvre dans votre navigateur, sur le site streaming.example.",
                actionLabel = "Continuer",
                onConfirm = {
                    sheetUrl = null
                    uriHandler.openUri(currentUrl)
                },
                onDismiss = { sheetUrl = null },
            )
        }
        latestVersion?.let { version ->
            LaunchedEffect(version.version) {
                // Keyed on the version string, this runs once per new required version. It pops
                // back to home, keeping home, so playback stops under the update screen. If home
                // is not on the stack, nothing is popped.
                if (route?.startsWith("player/") == true) {
                    navController.popBackStack("home", false)
                }
            }
            UpdateRequiredScreen(
                newVersion = version.version,
                state = updateInstall,
                onUpdate = { model.startUpdateDownload() },
                onGrantPermission = { model.openInstallPermissionSettings(context) },
                onInstall = { model.launchUpdateInstaller(context) },
                onOpenSite = {
                    uriHandler.openUri(version.url.takeIf { it.isNotBlank() } ?: AppConfig.appDownloadUrl)
                },
                onCancelDownload = { model.cancelUpdateDownload() },
            )
        }
    }
}

/**
 * Switching tabs pops everything above home and saves the popped entries' state. launchSingleTop
 * avoids a duplicate entry, and restoreState brings back the saved state. For example, from
 * favorites, picking search pops favorites with its state saved. Picking favorites again restores
 * it, and Back from any tab lands on home.
 */
internal fun NavHostController.switchTab(tab: MainTab) {
    navigate(tab.route) {
        popUpTo("home") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
