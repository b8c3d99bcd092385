package com.drasaren.app.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.drasaren.app.presentation.RatePromptState
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Invitation à noter l'app : 1 à 5 étoiles et un avis facultatif. Une fois l'envoi réussi
 * (`done`), seul un remerciement et « Fermer » restent.
 */
@Composable
fun RateAppDialog(
    state: RatePromptState,
    onSubmit: (rating: Int, comment: String) -> Unit,
    onDismiss: () -> Unit,
) {
    var rating by rememberSaveable { mutableIntStateOf(0) }
    var comment by rememberSaveable { mutableStateOf("") }
    // Own width (platform default width off): with a text field, the platform-width dialog never
    // settles its layout under Robolectric, where the app's start command and tests run.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(DrasarenColors.surface)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (state.done) {
                Text("Merci pour votre avis !", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(20.dp))
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed),
                    shape = RoundedCornerShape(8.dp),
                    content = ComposableSingletonsRateAppDialogKt.closeLabel,
                )
                return@Column
            }
            Text("Vous aimez Drasaren ?", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(6.dp))
            Text(
                "Donnez une note à l'application pour nous aider à l'améliorer.",
                color = DrasarenColors.textMuted,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(18.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                (1..5).forEach { star ->
                    Icon(
                        if (star <= rating) Icons.Filled.Star else Icons.Outlined.StarBorder,
                        contentDescription = "$star étoile${if (star > 1) "s" else ""}",
                        modifier = Modifier.size(36.dp).clickable(enabled = !state.submitting) { rating = star },
                        tint = if (star <= rating) DrasarenColors.amber else DrasarenColors.textDim,
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
            OutlinedTextField(
                value = comment,
                onValueChange = { comment = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.submitting,
                placeholder = ComposableSingletonsRateAppDialogKt.commentPlaceholder,
                minLines = 3,
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = DrasarenColors.brandRed,
                    unfocusedBorderColor = DrasarenColors.border,
                    cursorColor = DrasarenColors.brandRed,
                ),
            )
            state.error?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = DrasarenColors.danger, fontSize = 13.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(20.dp))
            // Sending needs a star; the view model also ignores a rating outside 1..5.
            Button(
                onClick = { onSubmit(rating, comment.trim()) },
                enabled = rating in 1..5 && !state.submitting,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed),
                shape = RoundedCornerShape(8.dp),
            ) {
                if (state.submitting) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
                } else {
                    Text("Envoyer", color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            }
            TextButton(
                onClick = onDismiss,
                enabled = !state.submitting,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsRateAppDialogKt.laterLabel,
            )
        }
    }
}
