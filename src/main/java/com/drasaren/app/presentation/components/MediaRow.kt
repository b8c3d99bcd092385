package com.drasaren.app.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drasaren.app.domain.model.MediaItem

/** Rangée titrée d'affiches défilant à l'horizontale. */
@Composable
fun MediaRow(
    title: String,
    items: List<MediaItem>,
    favorites: Set<String>,
    onItemClick: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
) {
    val itemContent = MediaRowItemContent(items, favorites, onItemClick, onToggleFavorite)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionHeader(title, Modifier.padding(horizontal = 16.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keys are "type-id", so a row must not list the same title twice.
            items(
                count = items.size,
                key = ItemKeyAt(MediaItemKey, items),
                contentType = ItemContentTypeAt(NoContentType, items),
            ) { index -> itemContent(this, index) }
        }
    }
}

/**
 * Grille de 3 affiches par ligne, non paresseuse : elle se place dans une colonne qui défile
 * déjà (verticalScroll).
 */
@Composable
fun MediaGrid(
    items: List<MediaItem>,
    favoriteKeys: Set<String>,
    onItemClick: (MediaItem) -> Unit,
    onToggleFavorite: (MediaItem) -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        items.chunked(3).forEach { line ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                line.forEach { item ->
                    MoviePosterCard(
                        item = item,
                        isFavorite = MediaItemKey(item) in favoriteKeys,
                        onClick = MediaItemClickAction(onItemClick, item),
                        onToggleFavorite = FavoriteToggleAction(onToggleFavorite, item),
                        modifier = Modifier.weight(1f),
                    )
                }
                // Empty cells keep the last line's posters at the same width as the others.
                repeat(3 - line.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
