/*
 * Builds the TV home screen: a full-bleed featured backdrop and an info block above a vertical
 * list of card rows, all fed by the HomeViewModel state. The focused card is shared through
 * focusedState and drives both FeaturedBackdrop and FeaturedInfo. When nothing is focused, they
 * fall back to the first hero item or to the first card of the first row. The key of the last
 * focused card survives navigation through rememberSaveable. On return, the screen scrolls to the
 * row that holds that card and lets the row restore focus; if there is no such row, it focuses the
 * first card.
 */
package com.drasaren.app.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.screens.home.HomeViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvTab
import com.drasaren.app.tv.components.TvTopNav
import com.drasaren.app.tv.components.tvSafeHorizontal
import com.drasaren.app.tv.components.tvSafeVertical

/** Clé stable (mediaType-id) d'un [MediaItem], utilisée pour mémoriser la carte focalisée. */
internal fun MediaItem.mediaKey(): String = "${mediaType.value}-$id"

/**
 * Home (Acceuil) TV : hero "featured" plein bord + rangees de cartes horizontales.
 *
 * Le hero suit le focus : l'item actuellement focalise dans une rangee devient "featured"
 * (backdrop + synopsis a gauche). A defaut, le premier item "hero" de la home >
 * premier item de la premiere rangee.
 *
 * Restauration du focus : lors d'un aller-retour vers une fiche / Lire, on retrouve la
 * carte exacte (stable via mediaType-id) grace a [rememberSaveable].
 */
@Composable
fun TvHomeScreen(
    profile: Profile?,
    onMediaClick: (MediaItem) -> Unit,
    onNavigate: (TvTab) -> Unit,
    onProfileClick: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // state stops updating while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Rows write the newly focused card here and the hero composables read it. Because it uses
    // plain remember, it starts at null after navigation, so the hero shows the fallback until a
    // card gains focus.
    val focusedState = remember { mutableStateOf<MediaItem?>(null) }
    // Passed to the rows and attached to the retry button, so the initial focus request has a
    // target in both the list state and the error state.
    val firstCard = remember { FocusRequester() }
    // Hoisted here so the effect below can scroll the row list before the target row restores
    // focus.
    val listState = rememberLazyListState()

    // Derniere carte focalisee (mediaType-id), conservee pendant la navigation
    val lastFocusedKey = rememberSaveable(init = LastFocusedKeyInit)
    // Taken once, at first composition. Later writes to lastFocusedKey as focus moves do not
    // change which card this visit restores.
    val restoreKey = remember { lastFocusedKey.value }
    // Nothing to restore means the restore is already complete. The restored row sets it.
    val restoreDone = remember { mutableStateOf(restoreKey == null) }

    // Retour depuis Lecture/fiche → rafraichir les rangees d'historique.
    LaunchedEffect(Unit) { viewModel.refreshHistoryRows() }

    // Example: with no hero items and a first row [A, B], the fallback is A. With no hero items
    // and no rows, it is null and the hero area stays empty.
    val fallback = state.hero.firstOrNull() ?: state.rows.firstOrNull()?.items?.firstOrNull()
    // Keyed on non-emptiness only, so it is computed while the rows are empty (giving -1) and
    // again when they first arrive. Later updates that keep the rows non-empty do not recompute
    // it. Example: if the key is in the third row the result is 2; if the card is gone it is -1.
    val restoreRow = remember(state.rows.isNotEmpty()) {
        if (restoreKey == null) -1
        else state.rows.indexOfFirst { row -> row.items.any { it.mediaKey() == restoreKey } }
    }
    // Runs when the rows become available, and again if they empty out and come back. When the row
    // is found, the effect only scrolls; focusing the exact card is left to that row once it is
    // composed. Otherwise it marks the restore finished and focuses the first card, and
    // runCatching absorbs the failure if no node holds the requester yet.
    LaunchedEffect(state.rows.isNotEmpty()) {
        if (state.rows.isEmpty()) return@LaunchedEffect
        // défile vers la row restaurée avant de lui donner le focus (sinon cible non
        // composée, focusRequester no-op et focus perdu silencieusement).
        if (restoreRow >= 0) listState.scrollToItem(restoreRow)
        else { restoreDone.value = true; runCatching { firstCard.requestFocus() } }
    }

    // Children draw in order, so the backdrop is painted first and the two scrims and the content
    // are painted over it.
    Box(Modifier.fillMaxSize().background(DrasarenColors.background)) {
        FeaturedBackdrop(focusedState, fallback)
        // voile de lisibilite (gauche sombre -> transparent)
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    0f to Color.Black, 0.55f to Color.Black.copy(alpha = 0.55f), 1f to Color.Transparent
                )
            )
        )
        // Fades from transparent at 35% of the height to black at 70%, behind the rows. This keeps
        // the cards readable where the backdrop, which covers the top 72%, still shows.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.35f to Color.Transparent, 0.7f to Color.Black)
            )
        )

        Column(Modifier.fillMaxSize()) {
            TvTopNav(TvTab.HOME, profile, onNavigate, onProfileClick)

            FeaturedInfo(focusedState, fallback)

            Spacer(Modifier.height(20.dp))

            // The spinner and the error only replace the list while there are no rows. While rows
            // exist, a loading or error state still shows the existing list. No rows with no
            // loading and no error gives an empty list.
            when {
                state.loading && state.rows.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = DrasarenColors.brandRed)
                    }
                }
                state.error != null && state.rows.isEmpty() -> {
                    Column(Modifier.padding(horizontal = tvSafeHorizontal)) {
                        Text(state.error ?: "", color = DrasarenColors.textMuted, fontSize = 16.sp)
                        Spacer(Modifier.height(16.dp))
                        // Retry calls refresh on the view model. The button holds firstCard so
                        // focus has a target in the error state.
                        TvButton("Réessayer", onClick = viewModel::refresh, modifier = Modifier.focusRequester(firstCard), icon = Icons.Filled.Refresh, autoFocus = true)
                    }
                }
                else -> {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = tvSafeVertical + 24.dp),
                        verticalArrangement = Arrangement.spacedBy(28.dp)
                    ) {
                        // The index in the key keeps two rows with the same title distinct.
                        itemsIndexed(state.rows, key = { index, row -> "row-$index-${row.title}" }) { rowIndex, _ ->
                            // Each row restores its own focused card (restoreRow) and feeds the
                            // hero through focusedState.
                            TvHomeRowContent(
                                state.rows, restoreRow, restoreDone, restoreKey, firstCard,
                                onMediaClick, lastFocusedKey, focusedState, rowIndex,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the backdrop of the focused item, or the fallback, across the full width and the top 72%
 * of the height, aligned to the top end and cropped. The BoxScope receiver is what makes align
 * available. Nothing is drawn when the item or its backdropUrl is null.
 */
@Composable
private fun BoxScope.FeaturedBackdrop(focusedState: State<MediaItem?>, fallback: MediaItem?) {
    val item = focusedState.value ?: fallback
    if (item?.backdropUrl != null) {
        AsyncImage(
            model = item.backdropUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().fillMaxHeight(0.72f).align(Alignment.TopEnd),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Shows the title, a meta line and the overview of the focused item or the fallback, pushed to the
 * bottom of a fixed 190 dp box. The fixed height keeps the rows below from shifting when the item
 * changes or is null. The 55% width matches the dark stop of the horizontal scrim.
 */
@Composable
private fun FeaturedInfo(focusedState: State<MediaItem?>, fallback: MediaItem?) {
    val item = focusedState.value ?: fallback
    Column(
        Modifier
            .padding(start = tvSafeHorizontal, end = tvSafeHorizontal)
            .fillMaxWidth(0.55f)
            .height(190.dp),
        verticalArrangement = Arrangement.Bottom
    ) {
        if (item != null) {
            Text(
                item.title,
                color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.ExtraBold,
                maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 42.sp
            )
            Spacer(Modifier.height(8.dp))
            // Null parts are dropped and the rest are joined with a spaced dot. Example: year
            // 2021, rating 7.46 and mediaType "tv" give "2021   ·   ★ 7.5   ·   Série", and a
            // rating of 0 drops the star part. format uses the default locale, so the decimal
            // separator can be a comma.
            val meta = listOfNotNull(item.year, item.rating.takeIf { it > 0 }?.let { "★ %.1f".format(it) }, if (item.mediaType.value == "tv") "Série" else "Film").joinToString("   ·   ")
            Text(meta, color = DrasarenColors.textMuted, fontSize = 15.sp)
            Spacer(Modifier.height(10.dp))
            // The overview is capped at three lines with an ellipsis so it fits inside the
            // fixed-height box.
            Text(item.overview, color = Color.White.copy(alpha = 0.85f), fontSize = 15.sp, maxLines = 3, overflow = TextOverflow.Ellipsis, lineHeight = 21.sp)
        }
    }
}
