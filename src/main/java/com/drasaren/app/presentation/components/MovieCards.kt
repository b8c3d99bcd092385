package com.drasaren.app.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Affiche 2:3 avec le cœur des favoris en haut à droite, la barre de progression des titres en
 * cours et le titre dessous. `selected` et `onFocused` ne servent qu'à la forme d'appel de la
 * liste « Titres similaires » de la fiche (MediaListItem), qui ne suit pas les favoris.
 */
@Composable
fun MoviePosterCard(
    item: MediaItem,
    isFavorite: Boolean = false,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit = {},
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onFocused: () -> Unit = {},
) {
    Column(modifier = modifier.clickable(onClick = onClick)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(DrasarenColors.surface),
        ) {
            AsyncImage(
                model = item.posterUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.55f))
                    .clickable(onClick = onToggleFavorite),
                contentAlignment = Alignment.Center,
            ) {
                ComposableSingletonsMovieCardsKt.favoriteIcon(isFavorite)
            }
            // Titres en cours (« Continuer la lecture ») : part déjà vue, de 0 à 1.
            item.progress?.let { progress ->
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Color.White.copy(alpha = 0.25f)),
                ) {
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(DrasarenColors.brandRed))
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            item.title,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Carrousel « à la une » : une page par titre (backdrop, titre, année et type), qui avance seule
 * toutes les 6 s. Un appui ouvre le titre affiché.
 */
@Composable
fun HeroCarousel(items: List<MediaItem>, onItemClick: (MediaItem) -> Unit) {
    if (items.isEmpty()) return
    val pagerState = rememberPagerState { items.size }
    // Relancé à chaque changement de page, si bien qu'un glissement du doigt repart pour 6 s.
    LaunchedEffect(pagerState.currentPage, items.size) {
        delay(6_000)
        pagerState.animateScrollToPage((pagerState.currentPage + 1) % items.size)
    }
    Box(Modifier.fillMaxWidth().aspectRatio(16f / 11f)) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val item = items[page]
            Box(Modifier.fillMaxSize().clickable { onItemClick(item) }) {
                ComposableSingletonsMovieCardsKt.heroBackdrop(item)
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(listOf(Color.Transparent, DrasarenColors.background)),
                    ),
                )
                Column(Modifier.align(Alignment.BottomStart).padding(start = 16.dp, end = 16.dp, bottom = 28.dp)) {
                    Text(
                        item.title,
                        color = Color.White,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 30.sp,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        listOfNotNull(item.year, if (item.mediaType == MediaType.TV) "Série" else "Film").joinToString(" · "),
                        color = DrasarenColors.textMuted,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            repeat(items.size) { index ->
                val current = index == pagerState.currentPage
                Box(
                    Modifier
                        .size(width = if (current) 18.dp else 6.dp, height = 6.dp)
                        .clip(CircleShape)
                        .background(if (current) DrasarenColors.brandRed else Color.White.copy(alpha = 0.35f)),
                )
            }
        }
    }
}
