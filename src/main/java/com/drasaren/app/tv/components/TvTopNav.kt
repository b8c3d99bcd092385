/*
 * Draws a TV top bar with a brand wordmark, one item per TvTab, an optional cursor toggle and a
 * profile item pushed to the right edge. Each item tracks its own focus through a remembered
 * interaction source; focus gives it a white background and black text. The selected tab shows
 * white bold text and a red underline, but only while unfocused. Tab clicks reach onNavigate only
 * for a tab other than current, so clicking the active tab does nothing.
 */
package com.drasaren.app.tv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.cursor.LocalTvCursor

/**
 * Barre supérieure compacte : logo, onglets à gauche, profil à droite.
 */
@Composable
fun TvTopNav(
    current: TvTab,
    profile: Profile?,
    onNavigate: (TvTab) -> Unit,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = tvSafeHorizontal,
                top = tvSafeVertical,
                end = tvSafeHorizontal,
                bottom = 8.dp,
            ),
    ) {
        Text(
            text = "DRASAREN",
            color = DrasarenColors.brandRed,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.width(36.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tabs are laid out in TvTab declaration order, and exactly the one equal to current
            // is marked selected.
            TvTab.values().forEach { tab ->
                TvNavItem(
                    label = tab.label,
                    selected = tab == current,
                    onClick = { if (tab != current) onNavigate(tab) },
                )
            }
        }

        // The weighted spacer takes all leftover width in the row, which pushes the cursor and
        // profile items to the far end.
        Spacer(Modifier.weight(1f))

        // Bouton curseur, affiché seulement si un TvCursorState est fourni via le CompositionLocal.
        val cursor = LocalTvCursor.current
        if (cursor != null) {
            // Never marked selected, so it gets no underline; the dot in the label is the only
            // sign that the cursor is active.
            TvNavItem(
                label = if (cursor.active) "Curseur ●" else "Curseur",
                selected = false,
                onClick = cursor::toggle,
            )
        }

        // With a null profile the label falls back to "Profil" and avatarUrl is null, so no avatar
        // or its spacer is drawn.
        TvNavItem(
            label = profile?.name ?: "Profil",
            selected = false,
            onClick = onProfileClick,
            avatarUrl = profile?.imageUrl,
        )
    }
}

@Composable
private fun TvNavItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    avatarUrl: String? = null,
) {
    // Remembered so the same source, and therefore the same focus state, survives recomposition;
    // each item owns its own source.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Clip comes before background so the white focus fill has rounded corners, and padding comes
    // after clickable so the padded area is both clickable and highlighted. With indication set to
    // null there is no ripple, so the focus fill is the only visual feedback.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) Color.White else Color.Transparent)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        if (avatarUrl != null) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape),
            )
            Spacer(Modifier.width(10.dp))
        }
        // As wide as the label (max intrinsic width), so the underline's fillMaxWidth spans the label
        // instead of the whole remaining bar.
        Box(Modifier.width(IntrinsicSize.Max), contentAlignment = Alignment.TopStart) {
            Text(
                text = label,
                color = when {
                    // Focus is checked before selection: a focused selected tab shows black text
                    // on white, not white on white.
                    focused -> Color.Black
                    selected -> Color.White
                    else -> DrasarenColors.textMuted
                },
                fontSize = 17.sp,
                fontWeight = if (selected || focused) FontWeight.Bold else FontWeight.Medium,
            )
            // For example, a selected and focused tab shows bold black text on white with no red
            // line; once focus leaves, the underline returns.
            if (selected && !focused) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .align(Alignment.BottomStart)
                        .background(DrasarenColors.brandRed),
                )
            }
        }
    }
}
