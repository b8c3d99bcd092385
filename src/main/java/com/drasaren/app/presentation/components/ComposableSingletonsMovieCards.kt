/*
 * Keeps two parameterized composable lambdas for media cards: one draws the favorite icon from a
 * Boolean, the other fills its container with artwork for a MediaItem. Both are stateless, and
 * callers pass the current flag or item on each call, so one lambda instance serves every card.
 */
@file:Suppress("ktlint:standard:filename")

package com.drasaren.app.presentation.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.theme.DrasarenColors

// Shared favorite icon and artwork contents used by MovieCards.
internal object `ComposableSingletonsMovieCardsKt` {
    /**
     * One flag picks icon, accessibility text and tint together: true gives a filled heart in
     * brandRed labelled to remove, and false gives an outlined heart labelled to add.
     */
    internal val favoriteIcon: @Composable (Boolean) -> Unit =
        { favorite ->
            Icon(
                imageVector = (if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder),
                contentDescription = (if (favorite) "Retirer des favoris" else "Ajouter aux favoris"),
                modifier = Modifier.size(15.dp),
                tint = (
                    if (favorite) {
                        DrasarenColors.brandRed
                    } else {
                        // The outlined state stays white at 0.9 alpha rather than fully opaque.
                        Color.White.copy(alpha = 0.9f)
                    }
                ),
            )
        }

    /**
     * Uses backdropUrl when non-null and otherwise posterUrl, so if both are null the model is
     * null; Crop fills the whole area and trims edges whose aspect ratio differs.
     */
    internal val heroBackdrop: @Composable (MediaItem) -> Unit =
        { movie ->
            AsyncImage(
                model = ((movie.backdropUrl) ?: (movie.posterUrl)),
                contentDescription = (movie.title),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
}
