/*
 * Shows a modal card telling the viewer that a title is for subscribers, with a subscribe button
 * and a dismiss button. Both actions go back to the caller through onSubscribe and onDismiss, so
 * the dialog keeps no state of its own beyond a focus requester. When the dialog opens, focus
 * moves to the subscribe button, which makes it the default target for keyboard or remote input.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.drasaren.app.presentation.theme.DrasarenColors

/** Titre réservé aux abonnés (réponse PREMIUM_REQUIRED) : le bouton mène à l'abonnement. */
@Composable
internal fun PremiumBlockDialog(onSubscribe: () -> Unit, onDismiss: () -> Unit) {
    // remember keeps one FocusRequester across recompositions; a new one on each pass would no
    // longer be the one attached to the subscribe button.
    val focus = remember { FocusRequester() }
    // A back press or a tap outside the card calls onDismiss, the same path as the secondary
    // button.
    Dialog(onDismissRequest = onDismiss) {
        // clip comes before background so the fill follows the 16dp corners, and the border uses
        // the same shape so both outlines match.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(DrasarenColors.surface)
                .border(1.dp, DrasarenColors.border, RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is decorative, so it has no content description; the title below carries
            // the message.
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(40.dp), tint = DrasarenColors.brandRed)
            Spacer(Modifier.height(16.dp))
            Text(
                "Contenu réservé aux abonnés",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Ce titre fait partie du catalogue Premium. Abonnez-vous pour le regarder.",
                color = DrasarenColors.textMuted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(24.dp))
            // The label comes from a fixed composable lambda in
            // ComposableSingletonsPremiumBlockDialog, so it never changes with state.
            Button(
                onClick = onSubscribe,
                modifier = Modifier.fillMaxWidth().focusRequester(focus),
                colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed, contentColor = Color.White),
                shape = RoundedCornerShape(8.dp),
                content = ComposableSingletonsPremiumBlockDialog.lambda1,
            )
            Spacer(Modifier.height(8.dp))
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.textButtonColors(contentColor = DrasarenColors.textMuted),
                content = ComposableSingletonsPremiumBlockDialog.lambda2,
            )
        }
        // Effects run after the composition is applied, so the focusRequester modifier is already
        // attached when requestFocus is called; keyed on Unit, this fires once each time the
        // dialog opens.
        LaunchedEffect(Unit) { focus.requestFocus() }
    }
}
