/*
 * Shows the profile's favorites as a three-column poster grid under a row of filter chips, driven
 * by FavoritesViewModel's state. Chips call setFilter, and the grid shows state.visibleItems,
 * while the loader and error branches test the unfiltered state.items, so cached favorites stay
 * visible during refreshes and failures. The heart on each card calls remove, and the error
 * screen's retry button calls refresh with silent = false.
 */
package com.drasaren.app.presentation.screens.favorites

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.components.AppTopBar
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.components.MediaItemKey
import com.drasaren.app.presentation.components.MoviePosterCard
import com.drasaren.app.presentation.components.floatingBottomBarClearance
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Onglet Favoris : les favoris du profil, filtrés Tous/Films/Séries. Le cœur d'une carte retire
 * le titre de la liste.
 */
@Composable
fun FavoritesScreen(
    profile: Profile?,
    onOpenMenu: () -> Unit,
    onOpenDetail: (MediaItem) -> Unit,
    viewModel: FavoritesViewModel = hiltViewModel(),
) {
    // The state is collected with the lifecycle, so chip, loader and grid changes only recompose
    // while the screen is at least started.
    val state by viewModel.state.collectAsStateWithLifecycle()

    Column(modifier = Modifier.fillMaxSize().background(DrasarenColors.background)) {
        AppTopBar(profile = profile, onAvatarClick = onOpenMenu, title = "Mes Favoris")

        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip is drawn per FavoritesFilter entry, in declaration order. Its selected look
            // comes only from comparing it with state.filter, so a tap shows once the view model
            // updates the filter.
            FavoritesFilter.entries.forEach { filter ->
                val selected = filter == state.filter
                // Clip comes before background, border and clickable, so the fill, outline and
                // ripple all follow the pill shape. When selected, the border takes the fill
                // colour and disappears into it.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(if (selected) DrasarenColors.brandRed else DrasarenColors.surface)
                        .border(1.dp, if (selected) DrasarenColors.brandRed else DrasarenColors.border, RoundedCornerShape(50))
                        .clickable { viewModel.setFilter(filter) }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                ) {
                    Text(filter.label, color = if (selected) Color.White else DrasarenColors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // visibleItems is the filtered list. It drives only the empty branch and the grid, while
        // the two branches before it look at the full state.items.
        val items = state.visibleItems
        when {
            // The loader replaces content only when nothing is loaded yet. A refresh over existing
            // favorites keeps the grid on screen.
            state.loading && state.items.isEmpty() -> FullScreenLoader()
            // The error screen appears only when there are no favorites at all. With items already
            // loaded, an error leaves the grid in place.
            state.error != null && state.items.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The elvis fallback is needed because state is a delegated property, so the null
                // check in the branch condition does not smart-cast state.error.
                Text(state.error ?: "", color = DrasarenColors.textMuted, fontSize = 14.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = { viewModel.refresh(silent = false) },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed),
                ) { Text("Réessayer") }
            }
            // This branch is also reached when the selected filter leaves nothing, even though
            // state.items holds favorites of another type.
            items.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(Icons.Filled.FavoriteBorder, null, modifier = Modifier.size(40.dp), tint = DrasarenColors.textDim)
                Spacer(Modifier.height(12.dp))
                Text(
                    "Aucun favori pour le moment.",
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    "Touchez le cœur d'un titre pour l'ajouter ici.",
                    color = DrasarenColors.textMuted, fontSize = 12.sp, textAlign = TextAlign.Center,
                )
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = floatingBottomBarClearance + 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // MediaItemKey supplies the lazy grid keys, and Compose throws on duplicate keys,
                // so each item must map to a distinct key. isFavorite is fixed to true because
                // every listed item is a favorite, and tapping the heart removes it.
                items(items, key = MediaItemKey) { item ->
                    MoviePosterCard(
                        item = item,
                        isFavorite = true,
                        onClick = { onOpenDetail(item) },
                        onToggleFavorite = { viewModel.remove(item) },
                    )
                }
            }
        }
    }
}
