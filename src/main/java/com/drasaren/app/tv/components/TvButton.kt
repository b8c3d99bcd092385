/*
 * Draws a remote-control button whose look is chosen from its focus, enabled, primary and selected
 * flags, with focus read from the same interaction source that the clickable updates. Focus takes
 * precedence over every other state. An optional focus request is made after a short delay when
 * the button first appears, or when the flag turns on.
 */
package com.drasaren.app.tv.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drasaren.app.presentation.theme.DrasarenColors
import kotlinx.coroutines.delay

/**
 * Bouton TV : une seule cible de focus, zoom léger et fond blanc au focus.
 * [primary] et [selected] le remplissent en rouge. Désactivé, il reste focalisable
 * (le focus D-pad ne saute pas ailleurs) mais ignore les clics.
 */
@Composable
fun TvButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    primary: Boolean = false,
    selected: Boolean = false,
    enabled: Boolean = true,
    autoFocus: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(horizontal = 26.dp, vertical = 14.dp),
) {
    // Shared with clickable below, so the focused state collected here follows the button's own
    // focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Animates between 1 and 1.06, so a 200 dp wide button is drawn about 212 dp wide while
    // focused, without changing its layout size.
    val scale by animateFloatAsState(if (focused) 1.06f else 1f, label = "tvButtonScale")
    val requester = remember { FocusRequester() }
    // The short delay lets the button attach before focus is requested.
    LaunchedEffect(autoFocus) {
        // The effect restarts when autoFocus changes, so switching it from false to true requests
        // focus again; a failing request is dropped and focus stays where it was.
        if (autoFocus) {
            delay(100)
            runCatching { requester.requestFocus() }
        }
    }
    // Focus is checked first: a focused disabled button still shows black content on white, and
    // only an unfocused disabled button gets the dim colour.
    val content = when {
        focused -> Color.Black
        !enabled -> DrasarenColors.textDim
        else -> Color.White
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .focusRequester(requester)
            .scale(scale)
            .clip(RoundedCornerShape(10.dp))
            .background(
                when {
                    focused -> Color.White
                    !enabled -> Color.White.copy(alpha = 0.05f)
                    // primary and selected both give red, but only selected adds the 1 dp white
                    // outline, and only while unfocused.
                    primary || selected -> DrasarenColors.brandRed
                    else -> Color.White.copy(alpha = 0.12f)
                }
            )
            .border(
                width = if (selected && !focused) 1.dp else 0.dp,
                color = if (selected && !focused) Color.White else Color.Transparent,
                shape = RoundedCornerShape(10.dp),
            )
            .semantics { if (!enabled) disabled() }
            .clickable(interactionSource = interaction, indication = null, role = Role.Button) {
                // Clicks are gated here rather than through clickable's enabled flag, which keeps
                // the button focusable; the disabled semantics above still report the state to
                // accessibility services.
                if (enabled) onClick()
            }
            .padding(contentPadding),
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = content, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(10.dp))
        }
        Text(text, color = content, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}
