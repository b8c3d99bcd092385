/*
 * Renders a fixed-width poster tile for TV rows: a 2:3 image box with an optional progress bar,
 * then a one-line title. Focus is read from the interaction source shared with clickable, and it
 * drives the scale, a white outline and the title style. onFocusChanged forwards each gain of
 * focus to the caller. The MediaItem overload maps an item's title, poster and progress onto the
 * first form and wraps the click so that it passes the item back.
 */
package com.drasaren.app.tv.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Affiche TV (2:3, 150 dp) : zoom et contour blanc au focus, titre dessous,
 * barre de progression rouge quand [progress] est connu. [onFocused] est appelé
 * à chaque prise de focus.
 */
@Composable
fun TvPosterCard(
    title: String,
    posterUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    progress: Float? = null,
    onFocused: () -> Unit = {},
) {
    // Same source given to clickable below, so focused reflects the card's own focus target.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Draw-time scale, so a focused card does not push its neighbours.
    val scale by animateFloatAsState(if (focused) 1.08f else 1f, label = "posterScale")
    // The focus callback sits before clickable in the chain, so it observes the clickable's focus;
    // it fires only on gaining focus, not on losing it.
    Column(
        modifier = modifier
            .width(150.dp)
            .scale(scale)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
    ) {
        // At 150 dp wide, the 2:3 ratio makes the image box 225 dp tall; the surface colour shows
        // through when posterUrl is null.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(DrasarenColors.surface)
                .border(
                    width = if (focused) 3.dp else 0.dp,
                    color = if (focused) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(8.dp),
                ),
        ) {
            if (posterUrl != null) {
                // Crop fills the whole 2:3 box, trimming whichever sides of a differently shaped
                // image overflow.
                AsyncImage(
                    model = posterUrl,
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // A null progress hides the bar entirely, while 0 shows an empty grey track.
            if (progress != null) {
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(Color.White.copy(alpha = 0.25f)),
                ) {
                    // The fraction is clamped, so 0.4 fills 60 dp of the 150 dp track, 1.3 fills
                    // all of it and a negative value leaves it empty.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .height(4.dp)
                            .background(DrasarenColors.brandRed),
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = title,
            color = if (focused) Color.White else DrasarenColors.textMuted,
            fontSize = 14.sp,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Même carte à partir d'un [MediaItem] ; [onClick] reçoit l'élément. */
@Composable
fun TvPosterCard(
    item: MediaItem,
    modifier: Modifier = Modifier,
    onClick: (MediaItem) -> Unit,
) {
    // No onFocused is passed, so this form keeps the default no-op focus callback.
    TvPosterCard(
        title = item.title,
        posterUrl = item.posterUrl,
        onClick = { onClick(item) },
        modifier = modifier,
        progress = item.progress,
    )
}
