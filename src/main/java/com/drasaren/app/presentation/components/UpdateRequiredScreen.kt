/*
 * Draws a full-screen black screen that blocks the app and walks the user through a required
 * update. Every part comes from the UpdateInstallState passed in: the title, the subtitle, the
 * progress bar and the buttons. Each recomposition rebuilds them from that state, and the screen
 * keeps no state of its own. The caller moves the flow forward (download, permission, install,
 * failure) through the callbacks, and the screen only reflects the result. Back presses and taps
 * are absorbed, so nothing behind the screen can be reached.
 */
package com.drasaren.app.presentation.components

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drasaren.app.presentation.UpdateInstallState
import com.drasaren.app.presentation.theme.DrasarenColors

@Composable
fun UpdateRequiredScreen(
    newVersion: String,
    state: UpdateInstallState,
    onUpdate: () -> Unit,
    onGrantPermission: () -> Unit,
    onInstall: () -> Unit,
    onOpenSite: () -> Unit,
    onCancelDownload: () -> Unit
) {
    // Retour système : renvoie l'app en arrière-plan au lieu de quitter l'écran de mise à jour.
    val activity = LocalContext.current as? Activity
    // moveTaskToBack(true) sends the whole task to the background. If the context is not an
    // Activity, back is still consumed but nothing happens.
    BackHandler { activity?.moveTaskToBack(true) }

    // pointerInput is keyed on Unit, so the same tap-swallowing detector survives recompositions.
    // Only taps are caught; other gestures are not handled here.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            // Avale tous les taps : l'UI derrière est inerte tant que la mise à jour n'aboutit pas.
            .pointerInput(Unit) { detectTapGestures(onTap = {}) }
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrasarenLogo()
        Spacer(Modifier.height(28.dp))

        // isDownloading is computed once and reused for both the progress bar and the cancel
        // button, so the two always appear and disappear together.
        val isDownloading = state is UpdateInstallState.Downloading
        // Idle is the only state without its own branch, so it reaches the else and gets the
        // generic "update required" title.
        val title = when (state) {
            is UpdateInstallState.Downloading -> "Téléchargement de la mise à jour"
            is UpdateInstallState.NeedsPermission -> "Une autorisation est nécessaire"
            is UpdateInstallState.ReadyToInstall -> "Mise à jour prête"
            is UpdateInstallState.Failed -> "La mise à jour n'a pas abouti"
            else -> "Mise à jour requise"
        }
        Text(
            text = title,
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))

        // For Failed, the caller's message is shown exactly as given. Idle falls to the else text,
        // which names newVersion.
        val subtitle = when (state) {
            is UpdateInstallState.Downloading -> {
                val pct = state.progress
                // A null progress means no known fraction, so a waiting text replaces the
                // percentage. The ×100 implies a 0..1 scale, and toInt truncates: 0.427 gives "42
                // %".
                if (pct != null) "Version $newVersion · ${(pct * 100).toInt()} %" else "Version $newVersion · patientez…"
            }
            is UpdateInstallState.NeedsPermission ->
                "Android demande d'autoriser Drasaren à installer sa mise à jour. Activez « Autoriser cette source », puis revenez dans l'app."
            is UpdateInstallState.ReadyToInstall ->
                "Touchez « Installer », puis confirmez dans la fenêtre d'Android. Vos téléchargements et votre compte sont conservés."
            is UpdateInstallState.Failed -> state.message
            else ->
                "La version $newVersion d'Drasaren est disponible. Vous devez l'installer pour continuer à utiliser l'application."
        }
        Text(
            text = subtitle,
            color = DrasarenColors.textMuted,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )

        if (isDownloading) {
            Spacer(Modifier.height(20.dp))
            // The explicit cast is needed because the check went through the isDownloading val,
            // which gives state no smart cast. Inside this branch the cast cannot fail.
            val pct = (state as UpdateInstallState.Downloading).progress
            if (pct != null) {
                // This is the determinate bar, filled to the same fraction the subtitle shows.
                LinearProgressIndicator(
                    progress = pct,
                    modifier = Modifier.fillMaxWidth(),
                    color = DrasarenColors.brandRed,
                    trackColor = Color(0xFF2A2A2A)
                )
            } else {
                // With no progress value, the bar has no progress argument and animates
                // continuously instead of showing a fill level.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = DrasarenColors.brandRed,
                    trackColor = Color(0xFF2A2A2A)
                )
            }
        }

        Spacer(Modifier.height(26.dp))

        // Bouton d'action principal selon l'étape en cours.
        val primary: Pair<String, () -> Unit>? = when (state) {
            is UpdateInstallState.Idle -> "Mettre à jour" to onUpdate
            is UpdateInstallState.NeedsPermission -> "Ouvrir les réglages" to onGrantPermission
            is UpdateInstallState.ReadyToInstall -> "Installer" to onInstall
            is UpdateInstallState.Failed -> "Réessayer" to onUpdate
            is UpdateInstallState.Downloading -> null
        }
        // The when that builds primary has no else, so any new UpdateInstallState subtype will not
        // compile until it gets a button here. Downloading yields null, leaving cancel as the only
        // action during a download. Failed reuses onUpdate, so retrying restarts the flow from the
        // download.
        primary?.let { (label, onClick) ->
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = DrasarenColors.brandRed),
                shape = RoundedCornerShape(8.dp)
            ) { Text(label, color = Color.White, fontWeight = FontWeight.SemiBold) }
        }

        // The link to the website appears only after a failure, under the retry button, as a way
        // to install outside the app.
        if (state is UpdateInstallState.Failed) {
            Spacer(Modifier.height(4.dp))
            TextButton(onClick = onOpenSite, modifier = Modifier.fillMaxWidth()) {
                Text("Télécharger depuis le site Drasaren", color = DrasarenColors.textMuted)
            }
        }

        // The cancel button's content comes from cancelLabel rather than an inline lambda.
        if (isDownloading) {
            TextButton(
                onClick = onCancelDownload,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsUpdateRequiredScreenKt.cancelLabel,
            )
        }
    }
}
