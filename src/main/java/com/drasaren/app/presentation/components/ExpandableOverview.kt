/*
 * Renders a synopsis that, when longer than maxLength, is cut to that length with an ellipsis and
 * a bold red toggle label; tapping the label switches between truncated and full text. The click
 * handler reacts only when the tapped offset lies inside the "toggle" annotation.
 */
package com.drasaren.app.presentation.components

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Texte de synopsis tronqué à [maxLength] caractères avec un « Voir plus / Voir moins »
 * inline (style « … Voir plus » en rouge). Un appui bascule le texte complet dans le
 * même bloc.
 */
@Composable
fun ExpandableOverview(text: String, modifier: Modifier = Modifier, maxLength: Int = 220) {
    // Keyed on text, so a new synopsis starts collapsed again.
    var expanded by remember(text) { mutableStateOf(false) }
    val shouldTruncate = text.length > maxLength
    val seeMoreLabel = if (expanded) "Voir moins" else "Voir plus"

    val annotated = buildAnnotatedString {
        if (shouldTruncate && !expanded) {
            // trimEnd drops spaces left at the cut, so a cut ending in "abc " becomes "abc… ".
            append(text.take(maxLength).trimEnd())
            append("… ")
        } else {
            append(text)
            append(" ")
        }
        if (shouldTruncate) {
            // The annotation spans only the label, so taps elsewhere in the text leave expanded
            // unchanged.
            pushStringAnnotation("toggle", "toggle")
            withStyle(SpanStyle(color = DrasarenColors.brandRed, fontWeight = FontWeight.Bold)) {
                append(seeMoreLabel)
            }
            pop()
        }
    }

    // With shouldTruncate false no annotation exists, so clicks do nothing.
    ClickableText(
        text = annotated,
        modifier = modifier,
        style = TextStyle(color = Color(0xFFD4D4D8), fontSize = 13.sp, lineHeight = 20.sp),
        onClick = { offset ->
            if (annotated.getStringAnnotations("toggle", offset, offset).isNotEmpty()) {
                expanded = !expanded
            }
        },
    )
}
