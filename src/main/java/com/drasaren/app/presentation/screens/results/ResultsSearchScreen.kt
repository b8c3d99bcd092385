/*
 * Shows the full result list of a search in a three-column poster grid, under a back arrow and the
 * query. The state comes from ResultsSearchViewModel and is collected only while the screen's
 * lifecycle is active. Favorites and navigation are left to the caller, which passes in the
 * favorite keys and receives the open and toggle events.
 */
package com.drasaren.app.presentation.screens.results

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.components.MediaItemKey
import com.drasaren.app.presentation.components.MoviePosterCard
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Page de résultats complète d'une recherche (films et séries confondus).
 */
@Composable
fun ResultsSearchScreen(
    onBack: () -> Unit,
    onOpenDetail: (MediaItem) -> Unit,
    favoriteKeys: Set<String>,
    onToggleFavorite: (MediaItem) -> Unit,
    viewModel: ResultsSearchViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting when the lifecycle drops below started, so a
    // screen that is not shown does no work.
    val state by viewModel.state.collectAsStateWithLifecycle()

    Column(modifier = Modifier.fillMaxSize().background(DrasarenColors.background)) {
        // statusBarsPadding pushes the header below the status bar; the grid handles the
        // navigation bar at its bottom.
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole 22dp icon is the tap target for going back.
            Icon(Icons.Filled.ArrowBack, "Retour", tint = Color.White, modifier = Modifier.size(22.dp).clickable { onBack() })
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text("Résultats", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // The query line is left out for a blank query and cut off with an ellipsis when
                // it is too long.
                if (state.query.isNotBlank()) {
                    Text("« ${state.query} »", color = DrasarenColors.textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }

        when {
            // loading is checked first, so neither an error nor an empty list shows while a search
            // is running.
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = DrasarenColors.brandRed)
            }
            // An error replaces the grid; with no error, an empty list shows the no-result message
            // with the query.
            state.error != null || state.results.isEmpty() -> Text(
                state.error ?: "Aucun résultat pour « ${state.query} ».",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
                color = DrasarenColors.textMuted, fontSize = 14.sp, textAlign = TextAlign.Center,
            )
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 16.dp, top = 4.dp, end = 16.dp,
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 16.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // MediaItemKey gives each cell its key, which keeps cells tied to their items
                // through scrolling and updates; the same key is looked up in favoriteKeys to mark
                // favorites.
                items(state.results, key = MediaItemKey) { item ->
                    MoviePosterCard(
                        item = item,
                        isFavorite = MediaItemKey(item) in favoriteKeys,
                        onClick = { onOpenDetail(item) },
                        onToggleFavorite = { onToggleFavorite(item) },
                    )
                }
            }
        }
    }
}
