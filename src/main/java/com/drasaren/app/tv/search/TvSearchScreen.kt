/*
 * Builds the TV search screen in Compose from the SearchViewModel state: a top navigation bar, a
 * search field with an AI guide button, optional sort or category controls, and one content area.
 * The content area is picked by a fixed priority over the state: a spinner while searching, then
 * the result grid, then suggestions, then the error text, then the category grid. User actions go
 * back to the view model as calls: query changes, submit, filter and genre-type changes, reset and
 * loading more. The published state then recomposes the screen. SearchField draws the input with a
 * border that changes on focus, and TvGenreCard draws one category tile that zooms when focused.
 */
package com.drasaren.app.tv.search

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.data.repository.CatalogGenre
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.screens.search.SearchFilterType
import com.drasaren.app.presentation.screens.search.SearchViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvTab
import com.drasaren.app.tv.components.TvTopNav
import com.drasaren.app.tv.components.tvSafeHorizontal
import com.drasaren.app.tv.components.tvSafeVertical

/**
 * Écran Recherche TV :
 *  • champ de saisie + suggestions,
 *  • bouton "Ciné-Guide IA" à droite du champ,
 *  • grille des catégories,
 *  • onglets de tri des résultats.
 * Dans une catégorie, un toggle Films/Séries + "Toutes les catégories" s'affichent sous la barre.
 */
@Composable
fun TvSearchScreen(
    profile: Profile?,
    onMediaClick: (MediaItem) -> Unit,
    onAskAi: () -> Unit,
    onNavigate: (TvTab) -> Unit,
    onProfileClick: () -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    // The State object is kept alongside the delegated value so it can be handed to
    // GenreGridItemContent below. Collecting with lifecycle awareness stops updates while the
    // lifecycle is below STARTED.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    val state by uiState
    // Can be null when no software keyboard controller is available, hence the safe calls to
    // keyboard?.hide() before each submit.
    val keyboard = LocalSoftwareKeyboardController.current

    Column(Modifier.fillMaxSize().background(DrasarenColors.background)) {
        TvTopNav(TvTab.SEARCH, profile, onNavigate, onProfileClick)

        // ── Barre de recherche TV : saisie + "Ciné-Guide IA" à droite ──
        Row(
            Modifier
                .padding(horizontal = tvSafeHorizontal, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The view model owns the query: each keystroke goes to onQueryChange, and the field
            // shows whatever state.query comes back. The weight gives the field all the width left
            // after the button.
            SearchField(
                value = state.query,
                onValueChange = viewModel::onQueryChange,
                onSearch = { keyboard?.hide(); viewModel.submitSearch() },
                modifier = Modifier.weight(1f),
            )
            // Sized to its own content, so the field's weight takes the rest of the row.
            TvButton(text = "Ciné-Guide IA", onClick = onAskAi, primary = true)
        }

        // ── Filtres de tri des résultats ──
        if (state.results.isNotEmpty() && state.activeGenre == null) {
            // Shown only when there are results and no category is open. Inside a category, the
            // Films/Séries row below takes its place.
            LazyRow(
                contentPadding = PaddingValues(horizontal = tvSafeHorizontal, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // One button per SearchFilterType constant, in declaration order. Only the
                // constant equal to state.filterType is highlighted.
                items(SearchFilterType.values().toList()) { filter ->
                    TvButton(
                        text = filter.label,
                        onClick = { viewModel.onFilterChange(filter) },
                        selected = filter == state.filterType,
                    )
                }
            }
        }

        // Contrôles de la catégorie ouverte : toggle Films/Séries + "Toutes les catégories"
        // (Ciné-Guide reste accessible en haut).
        if (state.activeGenre != null) {
            // Shown whenever activeGenre is set, even while searching or with no results yet.
            Row(
                Modifier.padding(horizontal = tvSafeHorizontal, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // activeGenre was checked above, but a delegated property cannot be smart-cast, so
                // the elvis fallback is needed to get a non-null String.
                Text(
                    state.activeGenre?.name ?: "",
                    color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                // Two fixed pairs with films first. The highlighted button is the one whose type
                // equals state.genreType, and a click passes that type to switchGenreType.
                listOf(MediaType.MOVIE to "Films", MediaType.TV to "Séries").forEach { (type, label) ->
                    TvButton(
                        text = label,
                        onClick = { viewModel.switchGenreType(type) },
                        selected = type == state.genreType,
                        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
                    )
                }
                // The only control in this row that leaves the category. It calls reset rather
                // than changing activeGenre here.
                TvButton(
                    text = "Toutes les catégories",
                    onClick = viewModel::reset,
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
                )
            }
        }

        // ── Résultats / suggestions / erreur ──
        when {
            // Branch order is the priority: while searching, the spinner hides any results,
            // suggestions or error still held in state.
            state.searching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = DrasarenColors.brandRed)
            }
            // Results outrank suggestions and errors, so an error set while results are non-empty
            // is not shown.
            state.results.isNotEmpty() -> {
                // Adaptive cells are at least 150 dp wide with 18 dp gaps. For example, 1000 dp of
                // usable width gives 6 columns, since (1000 + 18) / (150 + 18) ≈ 6.06. The bottom
                // padding adds 24 dp beyond the safe area so the last row can scroll clear of the
                // edge.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 150.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = tvSafeHorizontal, top = 10.dp, end = tvSafeHorizontal, bottom = tvSafeVertical + 24.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(22.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    // Keys must be unique within the grid. The type prefix of MediaItemKey keeps a
                    // film and a series that share an id apart.
                    val results = state.results
                    // The count, the key provider, the content-type provider and the item content
                    // all read the same local results list, so they agree on every index.
                    items(
                        results.size,
                        key = ItemKeyProvider(MediaItemKey, results),
                        contentType = ItemContentTypeProvider(NoItemContentType, results),
                    ) { MediaGridItemContent(results, onMediaClick)(this, it) }
                    // Paging applies only inside a category; a plain text search never shows "Voir
                    // plus".
                    if (state.activeGenre != null && state.genreHasMore) {
                        // Spanning maxLineSpan puts the button on its own full row after the last
                        // result.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            // The 220 dp box sits at the start of the full-width row, so the
                            // button is left-aligned rather than centred across the grid.
                            Box(
                                Modifier.width(220.dp).padding(vertical = 8.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Disabled while loadingMoreGenre is true, so presses during a
                                // page load do not call loadMoreGenreResults again.
                                TvButton(
                                    "Voir plus",
                                    onClick = viewModel::loadMoreGenreResults,
                                    enabled = !state.loadingMoreGenre,
                                    primary = true,
                                )
                            }
                        }
                    }
                }
            }
            // Reached only when not searching and with no results. Suggestions then outrank the
            // error text and the category grid.
            state.suggestions.isNotEmpty() -> Column(Modifier.padding(top = 8.dp)) {
                Text("Suggestions",
                    modifier = Modifier.padding(start = tvSafeHorizontal, bottom = 10.dp),
                    color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                LazyRow(
                    contentPadding = PaddingValues(horizontal = tvSafeHorizontal, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    val suggestions = state.suggestions
                    // Uses the same key provider and content-type pattern as the result grid, with
                    // MediaListItemContent drawing each item in a horizontal row.
                    items(
                        suggestions.size,
                        key = ItemKeyProvider(MediaItemKey, suggestions),
                        contentType = ItemContentTypeProvider(NoItemContentType, suggestions),
                    ) { MediaListItemContent(suggestions, onMediaClick)(this, it) }
                }
                Spacer(Modifier.height(10.dp))
                // Runs the same hide-keyboard-then-submit sequence as the field's Search action.
                // This gives a focusable way to submit without using the keyboard's action key.
                TvButton("Voir tous les résultats",
                    onClick = { keyboard?.hide(); viewModel.submitSearch() },
                    modifier = Modifier.padding(start = tvSafeHorizontal, bottom = 0.dp))
            }
            // Shown only when there are no results and no suggestions. The elvis repeats the null
            // check because the delegated state cannot be smart-cast.
            state.error != null -> Text(
                state.error ?: "",
                modifier = Modifier.padding(horizontal = tvSafeHorizontal, vertical = 16.dp),
                color = DrasarenColors.textMuted, fontSize = 18.sp,
            )
            // Last fallback: the category grid appears only when showGenres is true and no earlier
            // branch matched. Otherwise the area below the bar stays empty.
            state.showGenres -> {
                // Uses wider cells than the result grid. For example, 1000 dp of width with 16 dp
                // gaps gives 4 columns, since (1000 + 16) / (210 + 16) ≈ 4.5.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 210.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = tvSafeHorizontal, top = 10.dp, end = tvSafeHorizontal, bottom = tvSafeVertical + 24.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    item(span = MaxLineSpan) { GenresHeader() }
                    // Opening a category always starts on films. The Films/Séries toggle then calls
                    // switchGenreType to change it. A genre without a loaded poster shows its own
                    // image.
                    val genres = state.genres
                    // Unlike the media lists, each genre tile receives the uiState State object
                    // and the view model itself, not just the list and a click callback.
                    items(
                        genres.size,
                        key = GenreItemKey(GenreIdKey, genres),
                        contentType = GenreContentType(NoGenreContentType, genres),
                    ) { GenreGridItemContent(genres, uiState, viewModel)(this, it) }
                }
            }
        }
    }
}

/** En-tête de la grille des catégories. */
@Composable
private fun GenresHeader() {
    Text("Catégories", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

/** Champ de recherche TV, contour renforcé au focus. */
@Composable
private fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition. Passing it to BasicTextField lets
    // collectIsFocusedAsState see the field's focus events.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Single line with ImeAction.Search: the keyboard's action key fires onSearch instead of
    // inserting a newline.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = TextStyle(color = Color.White, fontSize = 20.sp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        singleLine = true,
        interactionSource = interaction,
        cursorBrush = SolidColor(Color.White),
        decorationBox = { inner ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(DrasarenColors.searchInput)
                    .border(
                        width = if (focused) 2.dp else 1.dp,
                        color = if (focused) Color.White else DrasarenColors.border,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The null content description marks the icon as decorative, so accessibility
                // services skip it.
                Icon(Icons.Filled.Search, null, tint = DrasarenColors.textMuted)
                Spacer(Modifier.width(12.dp))
                Box(Modifier.weight(1f)) {
                    // The placeholder is drawn under the inner text in the same Box. It disappears
                    // once value holds any character, including a space.
                    if (value.isEmpty()) {
                        Text("Films, séries, animés…  (OK pour saisir)",
                            color = DrasarenColors.textDim, fontSize = 20.sp)
                    }
                    // decorationBox must call inner() exactly once; it draws the editable text and
                    // the cursor.
                    inner()
                }
            }
        },
    )
}

/**
 * Draws one category tile filling the available width at a 16:9 ratio. It shows the image when a
 * URL is given, a dark bottom gradient, and the genre name at the bottom left. Focus comes through
 * the clickable's interaction source and drives a zoom and a 3 dp white border.
 */
@Composable
internal fun TvGenreCard(genre: CatalogGenre, imageUrl: String?, onClick: () -> Unit) {
    // The clickable below passes indication = null, which removes the default ripple, so the scale
    // and border are the only focus feedback.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Animates between 1 and 1.06 on each focus change. Scale is applied before clip and border,
    // so they grow with the tile. A 230 dp tile grows by about 7 dp on each side, which stays
    // within the grid's 16 dp gaps.
    val scale by animateFloatAsState(if (focused) 1.06f else 1f, label = "genreScale")
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            // Au focus : léger zoom + contour blanc épais.
            .scale(scale)
            .clip(RoundedCornerShape(10.dp))
            .background(DrasarenColors.surface)
            .border(
                width = if (focused) 3.dp else 0.dp,
                color = if (focused) Color.White else Color.Transparent,
                shape = RoundedCornerShape(10.dp),
            )
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
    ) {
        // With a null imageUrl, the tile shows only the surface colour, the gradient and the name.
        if (imageUrl != null) {
            AsyncImage(imageUrl, genre.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // Stays transparent over the top 30% and darkens to 85% black at the bottom, keeping the
        // white name readable over bright images.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.3f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.85f),
                ),
            ),
        )
        // Declared last, so it draws above both the image and the gradient.
        Text(
            genre.name,
            modifier = Modifier.align(Alignment.BottomStart).padding(12.dp),
            color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
        )
    }
}
