/*
 * Shows the TV favorites screen from the state of FavoritesViewModel: the top navigation, a title
 * with one button per filter, and then a loading spinner, an error with a retry button, an
 * empty-list message or a grid of posters. State flows in from viewModel.state. Filter and retry
 * presses go back to the view model through setFilter and refresh, while poster clicks, tab
 * changes and profile clicks go to the caller's callbacks. On entry the screen starts one refresh
 * and moves focus to the first filter once loading ends.
 */
package com.drasaren.app.tv.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.screens.favorites.FavoritesFilter
import com.drasaren.app.presentation.screens.favorites.FavoritesViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvPosterCard
import com.drasaren.app.tv.components.TvTab
import com.drasaren.app.tv.components.TvTopNav
import com.drasaren.app.tv.components.tvSafeHorizontal
import com.drasaren.app.tv.components.tvSafeVertical

/** Liste de favoris TV : filtres + grille d'affiches. */
@Composable
fun TvFavoritesScreen(
    profile: Profile?,
    onMediaClick: (MediaItem) -> Unit,
    onNavigate: (TvTab) -> Unit,
    onProfileClick: () -> Unit,
    viewModel: FavoritesViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen does not recompose for
    // updates it cannot show.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val firstFilterFocus = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition. The retry button below passes false instead.
    LaunchedEffect(Unit) { viewModel.refresh(true) }
    // Focus sur le premier filtre une fois le chargement terminé.
    LaunchedEffect(state.loading) {
        // requestFocus throws if no focus target is attached yet, so runCatching keeps a failed
        // request from crashing the effect.
        if (!state.loading) runCatching { firstFilterFocus.requestFocus() }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(DrasarenColors.background),
    ) {
        TvTopNav(TvTab.FAVORITES, profile, onNavigate, onProfileClick)

        // Barre de filtres + titre.
        Row(
            modifier = Modifier
                .padding(horizontal = tvSafeHorizontal, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Ma liste",
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // The Spacer has no size of its own, so its 10dp padding on each side makes it 20dp
            // wide. With the Row's 12dp spacing on both sides, the gap between the title and the
            // first filter is 44dp.
            Spacer(Modifier.padding(horizontal = 10.dp))
            // Buttons follow the declaration order of the enum. Only index 0 gets
            // firstFilterFocus, so the focus effect above has exactly one target.
            FavoritesFilter.values().forEachIndexed { index, f ->
                TvButton(
                    f.label,
                    onClick = { viewModel.setFilter(f) },
                    selected = f == state.filter,
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
                    modifier = if (index == 0) Modifier.focusRequester(firstFilterFocus) else Modifier,
                )
            }
        }

        val items = state.visibleItems
        // Branches are tested in order, so loading hides everything else. The error branch checks
        // state.items, but the empty and grid branches check visibleItems. With loading false,
        // error set, items holding one entry and visibleItems empty, the error is skipped and the
        // empty message shows.
        when {
            state.loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = DrasarenColors.brandRed)
                }
            }
            state.error != null && state.items.isEmpty() -> {
                Column(
                    modifier = Modifier.padding(horizontal = tvSafeHorizontal),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // state is read through a delegate, so Kotlin cannot smart-cast error to
                    // non-null here and needs the fallback.
                    Text(state.error ?: "", color = DrasarenColors.textMuted, fontSize = 16.sp)
                    Spacer(Modifier.height(16.dp))
                    TvButton(
                        "Réessayer",
                        icon = Icons.Filled.Refresh,
                        selected = true,
                        onClick = { viewModel.refresh(false) },
                    )
                }
            }
            items.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize().padding(horizontal = tvSafeHorizontal),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        "Votre liste est vide. Ajoutez des films et des séries depuis leur fiche avec « Ma liste ».",
                        color = DrasarenColors.textMuted,
                        fontSize = 18.sp,
                    )
                }
            }
            else -> {
                // Adaptive fits as many columns as the width allows, each at least 150dp. For
                // example, with 800dp of content width and 18dp spacing, five columns need 822dp
                // and four need 654dp, so four columns are used.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 150.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = tvSafeHorizontal, end = tvSafeHorizontal,
                        top = 8.dp, bottom = tvSafeVertical + 24.dp,
                    ),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalArrangement = Arrangement.spacedBy(22.dp),
                ) {
                    // A lazy grid needs unique keys, and joining the media type with the id keeps
                    // two items that share an id but differ in type from colliding. Stable keys
                    // also keep focus and item state attached to the right poster when the list
                    // changes.
                    items(
                        items,
                        key = { "${it.mediaType.value}-${it.id}" },
                    ) { item ->
                        TvPosterCard(
                            title = item.title,
                            posterUrl = item.posterUrl,
                            onClick = { onMediaClick(item) },
                        )
                    }
                }
            }
        }
    }
}
