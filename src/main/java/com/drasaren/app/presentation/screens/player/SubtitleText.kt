/*
 * Draws a caption as white, centered text on a translucent black rounded box at the bottom center
 * of the full available area. The gap below the box animates between two ranges, depending on
 * whether the player controls are showing, so the caption sits higher while the controls are
 * visible. Font size and line height come from the container width.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drasaren.app.presentation.theme.outfitFontFamily

/**
 * The modifier applies only to the outer full-size container, not to the caption box itself.
 */
@Composable
internal fun SubtitleText(
    text: String,
    controlsVisible: Boolean,
    modifier: Modifier = Modifier,
) {
    // Blank or whitespace-only text renders nothing, so no empty background box appears between
    // cues.
    if (text.isBlank()) return
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Example: a height of 600dp gives 84dp when the controls are visible (within 56–110) and
        // 24dp when they are hidden (within 12–32). The change animates over 300 ms.
        val animatedBottom by animateDpAsState(
            targetValue = if (controlsVisible) {
                // ~14% of container height when controls are visible
                (maxHeight * 0.14f).coerceIn(56.dp, 110.dp)
            } else {
                // ~4% when controls are hidden
                (maxHeight * 0.04f).coerceIn(12.dp, 32.dp)
            },
            animationSpec = tween(300),
            label = "subtitleBottom",
        )
        // Font size scales with container width, clamped to a readable range
        val fontSize = (maxWidth.value * 0.028f).coerceIn(15.2f, 24f)
        // The outer paddings come before background, so they stay outside the black box. The last
        // padding is inner spacing. Font example: a width of 800dp gives 22.4sp, while 400dp gives
        // 11.2, which is clamped up to 15.2sp.
        Box(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .padding(bottom = animatedBottom)
                .widthIn(max = maxWidth * 0.88f)
                .background(
                    Color.Black.copy(alpha = 0.65f),
                    RoundedCornerShape(6.dp),
                )
                .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
            // The shadow drops 2 px downward, so the text stays legible where the box edges meet
            // bright video.
            Text(
                text = text,
                color = Color.White,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = fontSize.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = outfitFontFamily,
                    lineHeight = (fontSize * 1.35f).sp,
                    shadow = Shadow(
                        color = Color.Black.copy(alpha = 0.9f),
                        offset = Offset(0f, 2f),
                        blurRadius = 4f,
                    ),
                ),
            )
        }
    }
}
