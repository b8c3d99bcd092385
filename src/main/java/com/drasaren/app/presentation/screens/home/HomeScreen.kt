/*
 * Renders the home tab: a top bar with logo, a search pill and a profile avatar, above a body
 * picked from the view model's state. The body is a loading skeleton, an error message with a
 * retry button, or a lazily built feed of a hero carousel followed by titled media rows. State
 * flows down from HomeViewModel, while clicks, favorite toggles and navigation go up through
 * callbacks supplied by the caller. The favorites set also comes from the caller rather than the
 * view model and is handed unchanged to every row.
 */
package com.drasaren.app.presentation.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.components.DrasarenLogo
import com.drasaren.app.presentation.components.HeroCarousel
import com.drasaren.app.presentation.components.HomeSkeleton
import com.drasaren.app.presentation.components.MediaRow
import com.drasaren.app.presentation.components.ProfileAvatar
import com.drasaren.app.presentation.components.floatingBottomBarClearance
import com.drasaren.app.presentation.theme.DrasarenColors

@Composable
fun HomeScreen(
    profile: Profile?,
    favoriteKeys: Set<String>,
    onNavigateToSearch: () -> Unit,
    onProfileClick: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value triggers
    // recomposition of the body below.
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs once each time HomeScreen enters the composition, not on every
    // recomposition; coming back to the screen after it left composition runs it again.
    LaunchedEffect(Unit) { viewModel.refreshHistoryRows() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DrasarenColors.background),
    ) {
        // ── Top bar ────────────────────────────────────────────────────────
        HomeTopBar(
            profile = profile,
            onSearchClick = onNavigateToSearch,
            onProfileClick = onProfileClick,
        )

        // Branch order matters: loading is tested first, so a state that is both loading and
        // carrying an error shows the skeleton, and the feed appears only when neither holds.
        when {
            uiState.loading -> { HomeSkeleton() }
            uiState.error != null -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // uiState is a delegated local, so the compiler cannot smart-cast error
                        // after the null check above; the elvis fallback only satisfies the type.
                        Text(
                            uiState.error ?: "",
                            color = DrasarenColors.textMuted,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(16.dp))
                        // Retry goes through refresh() rather than refreshHistoryRows(), and the
                        // screen relies on the resulting state change to leave this branch.
                        Button(
                            onClick = { viewModel.refresh() },
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed),
                        ) { RetryLabel() }
                    }
                }
            }
            else -> {
                // Bottom content padding of floatingBottomBarClearance lets the last row scroll
                // clear of the floating bar instead of stopping beneath it.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = floatingBottomBarClearance),
                    verticalArrangement = Arrangement.spacedBy(28.dp),
                ) {
                    // Hero
                    item {
                        HeroCarousel(
                            items = uiState.hero,
                            onItemClick = onMediaClick,
                        )
                    }

                    // Rows
                    for (row in uiState.rows) {
                        // Lazy list keys must be unique, so two rows sharing a title would throw;
                        // keying by title also keeps each row's item state attached to it when
                        // rows are inserted or reordered.
                        item(key = row.title) {
                            MediaRow(
                                title = row.title,
                                items = row.items,
                                favorites = favoriteKeys,
                                onItemClick = onMediaClick,
                                onToggleFavorite = onToggleFavorite,
                            )
                        }
                    }

                    // With 28.dp item spacing, this adds 28 + 16 = 44.dp of space after the last
                    // row, on top of the bottom padding.
                    item { Spacer(Modifier.height(16.dp)) }
                }
            }
        }
    }
}

@Composable
private fun HomeTopBar(
    profile: Profile?,
    onSearchClick: () -> Unit,
    onProfileClick: () -> Unit,
) {
    // The background is applied before statusBarsPadding, so the 95% opaque fill extends behind
    // the status bar while the content starts below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrasarenColors.background.copy(alpha = 0.95f))
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Logo
        DrasarenLogo()

        // Search bar
        Row(
            modifier = Modifier
                .weight(1f)
                .height(36.dp)
                .clip(RoundedCornerShape(50))
                .background(DrasarenColors.surface.copy(alpha = 0.6f))
                .border(1.dp, DrasarenColors.border, RoundedCornerShape(50))
                .clickable(onClick = onSearchClick)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No content description because the icon is decorative; the whole pill is the click
            // target.
            Icon(Icons.Outlined.Search, null, Modifier.size(15.dp), tint = DrasarenColors.textMuted)
            Spacer(Modifier.width(8.dp))
            // Placeholder text only: the pill is not an input field, and tapping anywhere on it
            // calls onSearchClick. RoundedCornerShape(50) is a percentage, giving fully rounded
            // ends.
            Text("Films, séries...", color = DrasarenColors.textMuted, fontSize = 12.sp)
        }

        // Profile avatar
        ProfileAvatar(profile, 30.dp, onClick = onProfileClick)
    }
}
