/*
 * Draws an account panel that slides in from the right edge over a dimmed scrim, showing the
 * profile avatar and name, a list of drawer destinations and a logout button. The caller owns
 * visibility and the selected item, and the drawer only reports taps back through onDismiss,
 * onSelect and onLogout. Logout goes through a local flag that shows a ConfirmActionSheet, and
 * only its confirm button calls onLogout. DrawerRow draws each destination and highlights the
 * active one, and Divider draws the thin separators.
 */
package com.drasaren.app.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.theme.DrasarenColors

/** Drawer ridé depuis la droite — “Mon Compte”. */
@Composable
fun AccountDrawer(
    visible: Boolean,
    profile: Profile?,
    isAdmin: Boolean,
    currentItem: AccountDrawerItem?,
    onDismiss: () -> Unit,
    onSelect: (AccountDrawerItem) -> Unit,
    onLogout: () -> Unit,
) {
    // Remembered local state, so it survives recomposition. It is not reset when visible turns
    // false, and since the sheet sits outside both AnimatedVisibility blocks, an open sheet stays
    // on screen even if the caller hides the drawer.
    var confirmLogout by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        // The scrim is drawn before the panel, so it sits underneath it. Passing null as the
        // indication removes the ripple, and a tap anywhere outside the panel calls onDismiss.
        AnimatedVisibility(visible, enter = fadeIn(), exit = fadeOut()) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss)
            )
        }

        // The offset lambda returns the full panel width, so the panel starts entirely off-screen
        // to the right and leaves the same way, with a default spring.
        AnimatedVisibility(
            visible,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally(animationSpec = spring()) { it },
            exit = slideOutHorizontally(animationSpec = spring()) { it },
        ) {
            // The empty pointerInput makes the whole panel a touch target, so a tap on its title,
            // avatar or blank space stops here instead of reaching the scrim below.
            Column(
                Modifier
                    .fillMaxWidth(0.82f)
                    .fillMaxHeight()
                    .pointerInput(Unit) {}
                    .background(DrasarenColors.background)
                    .border(0.5.dp, DrasarenColors.border)
                    .statusBarsPadding()
                    .navigationBarsPadding(),
            ) {
                // The header's close icon calls the same onDismiss as the scrim, so both ways of
                // closing behave identically.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Mon Compte", color = Color.White,
                        fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Icon(Icons.Filled.Close, "Fermer",
                        Modifier
                            .size(22.dp)
                            .clickable(onClick = onDismiss), tint = DrasarenColors.textMuted)
                }
                Divider()
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The avatar has an 88 dp size, a small corner radius and the shared border
                    // color.
                    ProfileAvatar(profile, 88.dp, cornerRadius = 8.dp, borderColor = DrasarenColors.border)
                    Spacer(Modifier.height(12.dp))
                    // With a null profile, orEmpty renders an empty name instead of the text
                    // "null".
                    Text(profile?.name.orEmpty(), color = Color.White,
                        fontSize = 18.sp, fontWeight = FontWeight.Medium)
                }
                Divider()
                // weight(1f) gives the item list all the height left over, which pushes the logout
                // button to the bottom of the panel.
                Column(
                    Modifier.weight(1f).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Rows follow the enum's declaration order. ADMIN is kept only when isAdmin is
                    // true, and every other entry is always shown. A null currentItem matches no
                    // entry, so then no row is highlighted.
                    AccountDrawerItem.entries
                        .filter { it != AccountDrawerItem.ADMIN || isAdmin }
                        .forEach { item ->
                            DrawerRow(item, active = item == currentItem, onClick = { onSelect(item) })
                        }
                }
                Box(Modifier.padding(20.dp)) {
                    Text(
                        "SE DÉCONNECTER",
                        Modifier
                            .fillMaxWidth()
                            .border(1.dp, DrasarenColors.textMuted, RoundedCornerShape(4.dp))
                            .clickable { confirmLogout = true }
                            .padding(vertical = 12.dp),
                        color = DrasarenColors.textMuted, fontSize = 13.sp,
                        fontWeight = FontWeight.Medium, letterSpacing = 2.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
    if (confirmLogout) {
        // onConfirm clears the flag before calling onLogout, so the sheet closes even if the
        // caller keeps the drawer composed. Dismissing the sheet only clears the flag.
        ConfirmActionSheet(
            title = "Se déconnecter ?",
            message = "Vous devrez ressaisir votre code de connexion pour accéder de nouveau à votre compte Drasaren.",
            confirmLabel = "Oui, me déconnecter",
            onConfirm = { confirmLogout = false; onLogout() },
            onDismiss = { confirmLogout = false },
        )
    }
}

@Composable
private fun DrawerRow(item: AccountDrawerItem, active: Boolean, onClick: () -> Unit) {
    // clip comes before background and clickable, so the highlight and the ripple follow the 6 dp
    // rounded corners. Padding comes after clickable, so the whole padded row responds to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(if (active) Color.White.copy(alpha = 0.1f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label next to it already names the item.
        // The active row switches both icon and text to white.
        Icon(item.icon, null, Modifier.size(20.dp), tint = if (active) Color.White else DrasarenColors.textMuted)
        Spacer(Modifier.width(16.dp))
        Text(item.label, color = if (active) Color.White else Color(0xFFD1D5DB),
            fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable private fun Divider() {
    // A full-width 0.5 dp box filled with the border color, used between the header, the profile
    // block and the item list.
    Box(Modifier.fillMaxWidth().height(0.5.dp).background(DrasarenColors.border))
}
