/*
 * Wires DownloadsScreen into navigation. It renders with the current profile, which may be null,
 * and opens the shared drawer by setting its flag. It also turns play and detail requests into
 * navigation calls.
 */
package com.drasaren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.navigation.Routes
import com.drasaren.app.presentation.screens.downloads.DownloadsScreen

internal class DownloadsContent(
    private val profileState: State<Profile?>,
    private val drawerOpenState: MutableState<Boolean>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val profile = profileState.value
        DownloadsScreen(
            profile = profile,
            onOpenMenu = { drawerOpenState.value = true },
            onPlayDownload = { type, id ->
                navController.navigate(Routes.player(type, id, 1, 1, 0))
            },
            onOpenDetail = { id ->
                navController.navigate(Routes.offlineDetail(MediaType.TV, id))
            }
        )
    }
}
