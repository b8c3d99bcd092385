/*
 * Draws the main inline loading arc: a 300 degree stroke, 4 dp wide with round caps, whose sweep
 * gradient shades from transparent to solid brand red. The 60 degree gap and the faded start make
 * a spinning tail when the drawing is rotated.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.drasaren.app.presentation.theme.DrasarenColors

internal object InlineLoadingFullArc : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        drawScope.drawArc(
                        brush = Brush.sweepGradient(
                            colors = listOf(Color.Transparent, DrasarenColors.brandRed),
                        ),
                        startAngle = 0f,
                        sweepAngle = 300f,
                        useCenter = false,
                        style = Stroke(width = with(drawScope) { 4.dp.toPx() }, cap = StrokeCap.Round),
                    )
    }
}
