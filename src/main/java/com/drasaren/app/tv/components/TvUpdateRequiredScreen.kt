/*
 * Shows a full-screen black dialog that blocks the app until a newer version is installed, and
 * offers only a way to exit. The hosting Activity comes from the composition context. Both
 * dismissing the dialog and pressing the single button finish that Activity, so the screen can
 * only be left by closing the app. A remembered focus requester, asked for focus once when the
 * screen appears, puts remote-control focus on the exit button.
 */
package com.drasaren.app.tv.components

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.drasaren.app.presentation.components.DrasarenLogo
import com.drasaren.app.presentation.theme.DrasarenColors

@Composable
fun TvUpdateRequiredScreen(newVersion: String) {
    // The safe cast yields null when the context is not an Activity; both exit paths then do
    // nothing through the ?. calls.
    val activity = LocalContext.current as? Activity
    // remember keeps one requester across recompositions, so the effect and the button's modifier
    // use the same instance.
    val requester = remember { FocusRequester() }
    // Donne le focus au bouton "Quitter l'application" à l'affichage.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }

    // Clicks outside are ignored, so the back key is the remaining dismissal, and it ends the
    // Activity rather than revealing the app behind the dialog.
    Dialog(
        onDismissRequest = { activity?.finish() },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // The fixed width keeps the long instruction lines narrow and centred.
            Column(Modifier.width(720.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                DrasarenLogo()
                Spacer(Modifier.height(32.dp))
                Text("Mise à jour requise", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))
                // The version string is inserted into the message exactly as passed.
                Text(
                    "La version $newVersion de Cinevo TV est disponible. Vous devez l'installer pour continuer à utiliser l'application.",
                    color = DrasarenColors.textMuted,
                    fontSize = 19.sp,
                    lineHeight = 27.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(18.dp))
                Text(
                    "Sur votre TV, ouvrez Downloader et saisissez cinevo.example/api/app/download?platform=tv (ou rendez-vous sur cinevo.example/application-tv avec votre téléphone), puis installez par-dessus l'ancienne version.",
                    color = DrasarenColors.textMuted,
                    fontSize = 19.sp,
                    lineHeight = 27.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(34.dp))
                // This is the node the launched effect focuses; runCatching there swallows the
                // exception requestFocus can throw if this modifier is not attached yet.
                TvButton("Quitter l'application", onClick = { activity?.finish() }, modifier = Modifier.focusRequester(requester))
            }
        }
    }
}
