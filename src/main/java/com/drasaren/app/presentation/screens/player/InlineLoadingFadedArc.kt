/*
 * Draws a dimmer, thinner loading arc that shares the shape of the full arc but uses half-opaque
 * brand red and a 3 dp stroke.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.drasaren.app.presentation.theme.DrasarenColors

internal object InlineLoadingFadedArc : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // The arc sweeps 300 of 360 degrees, which leaves a 60 degree gap, and the sweep gradient
        // runs from transparent toward red around the centre, so the tail fades in. Round caps
        // soften both ends.
        drawScope.drawArc(
                        brush = Brush.sweepGradient(
                            colors = listOf(
                                Color.Transparent,
                                DrasarenColors.brandRed.copy(alpha = 0.5f),
                            ),
                        ),
                        startAngle = 0f,
                        sweepAngle = 300f,
                        useCenter = false,
                        style = Stroke(width = with(drawScope) { 3.dp.toPx() }, cap = StrokeCap.Round),
                    )
    }
}
