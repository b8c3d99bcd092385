/*
 * Builds the search tab from one SearchViewModel state: a query field, type filters while text is
 * typed, a genre header while a genre is open, and one main area below. That area is chosen in a
 * fixed order: a spinner while searching, then the results, then an error, then the suggestion
 * panel, then the genre tiles, so earlier cases hide later ones. Results for an open genre load
 * more pages as the grid nears its end. Every action goes to the view model, except opening a
 * title, the AI search or the full results, which go back to the caller.
 */
package com.drasaren.app.presentation.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.components.AppTopBar
import com.drasaren.app.presentation.components.MoviePosterCard
import com.drasaren.app.presentation.components.SectionHeader
import com.drasaren.app.presentation.components.floatingBottomBarClearance
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Onglet Recherche : champ avec suggestions, filtres Films/Séries/Animés, et, sans saisie, les
 * catégories qui ouvrent les titres d'un genre (Films/Séries, pagination au défilement).
 * "Voir tous les résultats" ouvre la page de résultats complète de la saisie.
 */
@Composable
fun SearchScreen(
    profile: Profile?,
    favoriteKeys: Set<String>,
    onOpenDrawer: () -> Unit,
    onOpenDetail: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
    onOpenAiSearch: () -> Unit,
    onOpenResults: (query: String) -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    // Collected only while the lifecycle is at least started; each new state recomposes the
    // screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Read once here so the keyboard action, the see-all handler and the gesture handler can all
    // clear focus.
    val focusManager = LocalFocusManager.current

    // Every gesture anywhere on the column is passed to awaitTapAndClearFocus with the focus
    // manager; the handler is keyed on Unit, so it is set up once.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DrasarenColors.background)
            .pointerInput(Unit) { awaitEachGesture { awaitTapAndClearFocus(focusManager) } },
    ) {
        AppTopBar(profile = profile, onAvatarClick = onOpenDrawer, title = "Recherche")

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The field row takes the remaining width beside the fixed 44dp AI button, and both
            // share the 44dp height and 12dp corners.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(DrasarenColors.searchInput)
                    .border(1.dp, DrasarenColors.border, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Search, null, Modifier.size(18.dp), tint = DrasarenColors.textMuted)
                Spacer(Modifier.width(8.dp))
                // The field shows state.query and sends each edit to onQueryChange, so the view
                // model alone owns the text. The search key clears focus first and then submits.
                // The placeholder is drawn under the inner field only while the query is empty.
                BasicTextField(
                    value = state.query,
                    onValueChange = viewModel::onQueryChange,
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        focusManager.clearFocus()
                        viewModel.submitSearch()
                    }),
                    singleLine = true,
                    cursorBrush = SolidColor(DrasarenColors.brandRed),
                    decorationBox = { inner ->
                        if (state.query.isEmpty()) Text("Films, séries, animés...", color = DrasarenColors.textDim, fontSize = 14.sp)
                        inner()
                    },
                )
                // The clear icon appears only when there is text, and it calls reset, the same
                // call as leaving a genre.
                if (state.query.isNotEmpty()) {
                    Icon(
                        Icons.Filled.Close, "Effacer", tint = DrasarenColors.textMuted,
                        modifier = Modifier.size(18.dp).clickable { viewModel.reset() },
                    )
                }
            }
            // The AI button sits outside the text field and only forwards to onOpenAiSearch.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(DrasarenColors.aiCardTop)
                    .border(1.dp, DrasarenColors.border, RoundedCornerShape(12.dp))
                    .clickable(onClick = onOpenAiSearch),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.AutoAwesome, "Ciné-Guide IA", tint = DrasarenColors.brandRed, modifier = Modifier.size(20.dp))
            }
        }

        // Text search: the filters show as soon as something is typed.
        if (state.activeGenre == null && state.query.isNotBlank()) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // There is one chip per SearchFilterType entry, in declaration order; the chip
                // equal to filterType is drawn as selected.
                SearchFilterType.entries.forEach { filter ->
                    FilterChip(filter.label, filter == state.filterType) { viewModel.onFilterChange(filter) }
                }
            }
        }

        // Genre: back to the categories, then the Films/Séries switch.
        state.activeGenre?.let { genre ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Leaving a genre calls reset, the same action as the clear icon in the field.
                Icon(
                    Icons.Filled.ArrowBack, "Toutes les catégories", tint = Color.White,
                    modifier = Modifier.size(22.dp).clickable { viewModel.reset() },
                )
                Text(
                    genre.name, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                )
                // Only films and series are offered for a genre; the chip that matches genreType
                // is selected, and a tap calls switchGenreType.
                listOf(MediaType.MOVIE to "Films", MediaType.TV to "Séries").forEach { (type, label) ->
                    FilterChip(label, type == state.genreType) { viewModel.switchGenreType(type) }
                }
            }
        }

        Spacer(Modifier.height(6.dp))

        when {
            // searching is checked first, so a running search hides older results, errors and
            // suggestions.
            state.searching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = DrasarenColors.brandRed)
            }
            // Results take precedence over an error, so an old error stays hidden while results
            // exist; paging is on only for an open genre.
            state.results.isNotEmpty() -> ResultsGrid(
                items = state.results,
                favoriteKeys = favoriteKeys,
                onOpenDetail = onOpenDetail,
                onToggleFavorite = onToggleFavorite,
                paging = state.activeGenre != null,
                loadingMore = state.loadingMoreGenre,
                onLoadMore = viewModel::loadMoreGenreResults,
            )
            // state is a delegated property, so error is not smart-cast after the check; the elvis
            // only satisfies the type.
            state.error != null -> Text(
                state.error ?: "",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
                color = DrasarenColors.textMuted, fontSize = 14.sp, textAlign = TextAlign.Center,
            )
            // Picking a suggestion dismisses the panel before opening the title. See-all also
            // clears focus and passes the trimmed query, so leading or trailing spaces never reach
            // the results page.
            state.showDropdown -> SuggestionsPanel(
                suggestions = state.suggestions,
                loading = state.suggestionsLoading,
                onSelect = { item ->
                    viewModel.dismissSuggestions()
                    onOpenDetail(item)
                },
                onSeeAll = {
                    focusManager.clearFocus()
                    viewModel.dismissSuggestions()
                    onOpenResults(state.query.trim())
                },
            )
            // Two columns of genre tiles; the bottom padding keeps the last row above the floating
            // bottom bar.
            state.showGenres -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = floatingBottomBarClearance + 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The header spans the full line, which is two cells here.
                item(span = { GridItemSpan(maxLineSpan) }) { SectionHeader("Catégories") }
                // Genre ids serve as keys, so they must be unique within genres; a poster from
                // genrePosters replaces the genre's own image when one exists.
                items(state.genres, key = { it.id }) { genre ->
                    GenreTile(
                        name = genre.name,
                        imageUrl = state.genrePosters[genre.id] ?: genre.imageUrl,
                        // A genre always opens on films; the switch above changes the type.
                        onClick = { viewModel.openGenre(genre, MediaType.MOVIE) },
                    )
                }
            }
        }
    }
}

/**
 * Three-column poster grid for search or genre results. When paging is on, nearing the end calls
 * onLoadMore, and a full-width spinner row is added while a page loads.
 */
@Composable
private fun ResultsGrid(
    items: List<MediaItem>,
    favoriteKeys: Set<String>,
    onOpenDetail: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
    paging: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
) {
    // Remembered so the scroll position survives recomposition and feeds the near-end check.
    val gridState = rememberLazyGridState()
    // Within the last two rows of a genre's list, the next page is asked for; the view model
    // ignores the call while a page is loading or once a page came back empty.
    val nearEnd by remember {
        // derivedStateOf recomputes on scroll but changes nearEnd only when the boolean flips, so
        // the effect below does not restart on every frame. For example, 30 items with a last
        // visible index of 24 gives 24 >= 24, which is true; at index 23 it is false.
        derivedStateOf {
            // totalItemsCount includes the spinner row while loadingMore is on.
            val info = gridState.layoutInfo
            (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 6
        }
    }
    // The effect is also keyed on items.size: when a page arrives and the grid is still near its
    // end, it runs again and asks for the next page.
    LaunchedEffect(nearEnd, paging, items.size) {
        if (paging && nearEnd) onLoadMore()
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        state = gridState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = floatingBottomBarClearance + 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // No keys: genre pages may repeat a title, and a repeated key would crash the grid.
        items(items) { item ->
            MoviePosterCard(
                item = item,
                isFavorite = "${item.mediaType.value}-${item.id}" in favoriteKeys,
                onClick = { onOpenDetail(item) },
                onToggleFavorite = { onToggleFavorite(item) },
            )
        }
        // The spinner takes a whole line so it sits centred under the last row.
        if (loadingMore) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = DrasarenColors.brandRed, strokeWidth = 2.dp)
                }
            }
        }
    }
}

/**
 * Card that lists the suggestions, each opening its title, followed by a see-all row that is
 * always present, even with no suggestions.
 */
@Composable
private fun SuggestionsPanel(
    suggestions: List<MediaItem>,
    loading: Boolean,
    onSelect: (MediaItem) -> Unit,
    onSeeAll: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(DrasarenColors.surface)
            .border(1.dp, DrasarenColors.border, RoundedCornerShape(12.dp)),
    ) {
        // The spinner shows only before any suggestion has arrived; while new ones load, the
        // previous ones stay visible.
        if (loading && suggestions.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(14.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = DrasarenColors.brandRed, strokeWidth = 2.dp)
            }
        }
        suggestions.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelect(item) }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A fixed 32 by 46dp thumbnail, cropped to fill; the background colour shows
                // wherever the image is not drawn.
                AsyncImage(
                    model = item.posterUrl, contentDescription = null,
                    modifier = Modifier.size(32.dp, 46.dp).clip(RoundedCornerShape(6.dp)).background(DrasarenColors.background),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(item.title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Type label plus the year when there is one: a series with no year reads only
                    // Série, and a film with a year reads Film · year.
                    Text(
                        listOfNotNull(if (item.mediaType == MediaType.TV) "Série" else "Film", item.year).joinToString(" · "),
                        color = DrasarenColors.textMuted, fontSize = 11.sp,
                    )
                }
            }
        }
        // The whole row is clickable, padding included, because clickable comes before padding.
        Text(
            "Voir tous les résultats",
            color = DrasarenColors.brandRed, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.fillMaxWidth().clickable(onClick = onSeeAll).padding(horizontal = 12.dp, vertical = 12.dp),
        )
    }
}

/**
 * Category tile: a 16:10 image with a dark gradient under the genre name.
 */
@Composable
private fun GenreTile(name: String, imageUrl: String, onClick: () -> Unit) {
    // aspectRatio sets the height from the column width, so a tile 160dp wide is 100dp tall.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 10f)
            .clip(RoundedCornerShape(12.dp))
            .background(DrasarenColors.surface)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.BottomStart,
    ) {
        AsyncImage(model = imageUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // matchParentSize sizes the gradient to the tile without affecting how the tile is
        // measured; it fades to 85% black at the bottom so the white name stays readable over any
        // image.
        Box(
            Modifier.matchParentSize().background(
                Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)))
            )
        )
        // A name wraps to at most two lines, then ends with an ellipsis.
        Text(
            name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(10.dp),
        )
    }
}

/**
 * Pill-shaped toggle; a selected chip is filled in brand red with white text.
 */
@Composable
private fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) means 50 percent corners, a full pill at any width; clickable sits
    // before padding, so the padded area also responds to taps.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) DrasarenColors.brandRed else DrasarenColors.surface)
            .border(1.dp, if (selected) DrasarenColors.brandRed else DrasarenColors.border, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    ) {
        Text(label, color = if (selected) Color.White else DrasarenColors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
