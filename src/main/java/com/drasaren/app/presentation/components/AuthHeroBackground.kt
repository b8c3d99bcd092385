/*
 * Draws an animated, dimmed wall of poster images as a backdrop. The public composable collects
 * poster paths from its view model, asks it to load once, and emits nothing until the list is
 * non-empty. It splits the list into three five-item columns with columnSlice and lays them out in
 * a tilted, enlarged, translucent row under two gradient scrims. Each column repeats its posters
 * three times and slides them with its own endless linear animation, and neighbouring columns move
 * in opposite directions.
 */
package com.drasaren.app.presentation.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kotlin.math.roundToInt

/**
 * Animated backdrop: three vertical poster columns scrolling in alternating
 * directions, tilted -6°, dimmed under scrims.
 */
@Composable
fun AuthHeroBackground(
    modifier: Modifier = Modifier,
    viewModel: AuthHeroBackgroundViewModel = hiltViewModel(),
) {
    val posters by viewModel.posters.collectAsStateWithLifecycle()
    // Keyed on Unit, so the load request is made once when this composable enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { viewModel.ensureLoaded() }
    // While the list is empty, not even the black Box is emitted, so whatever sits behind this
    // composable shows through.
    if (posters.isEmpty()) return

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .clipToBounds(),
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    rotationZ = -6f
                    // The 1.35 scale enlarges the rotated layer so that it still covers the
                    // corners of the clipped outer Box.
                    scaleX = 1.35f
                    scaleY = 1.35f
                    // At 0.45 alpha the black background shows through the posters before the
                    // scrims darken them further.
                    alpha = 0.45f
                },
        ) {
            // The width each column is drawn at: the row's 8.dp padding on both sides and its two
            // 10.dp gaps are taken off. It is used only to compute the scroll distance, not to size
            // the posters.
            val columnWidth = (maxWidth - 8.dp * 2 - 10.dp * 2) / 3f
            Row(
                modifier = Modifier.fillMaxSize().padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // With 12 posters the columns get indices 0–4, 5–9 and 10, 11, 0, 1, 2. With five
                // or fewer posters, every column gets the whole list. The columns scroll up, down
                // and up.
                ScrollingPosterColumn(
                    posters = posters.columnSlice(0, 5),
                    scrollUp = true,
                    columnWidth = columnWidth,
                    modifier = Modifier.weight(1f),
                )
                ScrollingPosterColumn(
                    posters = posters.columnSlice(5, 5),
                    scrollUp = false,
                    columnWidth = columnWidth,
                    modifier = Modifier.weight(1f),
                )
                ScrollingPosterColumn(
                    posters = posters.columnSlice(10, 5),
                    scrollUp = true,
                    columnWidth = columnWidth,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Vertical + horizontal scrims darken the posters.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.88f),
                            Color.Black.copy(alpha = 0.45f),
                            Color.Black.copy(alpha = 0.88f),
                        )
                    )
                ),
        )
        // Stacks on the vertical scrim and darkens the left and right edges while leaving the
        // middle alone.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.70f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.70f),
                        )
                    )
                ),
        )
    }
}

/**
 * Moves one column's posters by exactly one run height per 55-second cycle, so every restart lands
 * on identical content.
 */
@Composable
private fun ScrollingPosterColumn(
    posters: List<String>,
    scrollUp: Boolean,
    columnWidth: Dp,
    modifier: Modifier = Modifier,
) {
    if (posters.isEmpty()) {
        // Keeps the column's weighted slot as empty space, so the other columns stay the same
        // width.
        Spacer(modifier.fillMaxHeight())
        return
    }
    // Triple the run so the loop has no visible seam.
    val looped = remember(posters) { posters + posters + posters }
    // Matches the 2:3 aspectRatio below. With a 100.dp column and five posters, each poster is
    // 150.dp tall and one run is (150 + 10) × 5 = 800.dp. Counting one gap per poster makes the
    // run exactly the distance from one copy to the next.
    val posterHeight = columnWidth * 1.5f
    val runHeight = (posterHeight + 10.dp) * posters.size
    val runHeightPx = with(LocalDensity.current) { runHeight.toPx() }

    val transition = rememberInfiniteTransition(label = "authBg")
    val phase = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 55_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "scroll",
    ).value
    // Scrolling up goes from 0 to −run; scrolling down goes from −run to 0, which starts one copy
    // in so content is always above. The jump back by one run on restart shows the same posters,
    // so it cannot be seen.
    val offset = if (scrollUp) -phase * runHeightPx else (-runHeightPx + phase * runHeightPx)

    // The tripled column is far taller than the viewport, so it is clipped here. It is measured
    // at its full height (unbounded), or the posters past the viewport would get no height.
    Box(modifier = modifier.fillMaxHeight().clipToBounds()) {
        // The offset lambda applies the shift while the column is being placed, and the tripled
        // content stays inside the clipped Box.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(Alignment.Top, unbounded = true)
                .offset { IntOffset(0, offset.roundToInt()) },
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each path is passed unchanged to Coil as the image model.
            looped.forEach { path ->
                AsyncImage(
                    model = path,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/** Deterministic slice of the poster list for one column (wraps around the end of the list). */
private fun List<String>.columnSlice(start: Int, count: Int): List<String> {
    if (isEmpty()) return emptyList()
    // Returns the list itself, which may hold fewer than count items. Every column then shows the
    // same posters.
    if (size <= count) return this
    val base = start % size
    // Wraps the indices around the end of the list. With size 7 and start 10, base is 3, giving
    // indices 3, 4, 5, 6, 0.
    return List(count) { this[(base + it) % size] }
}
