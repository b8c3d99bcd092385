/*
 * Shows a TV screen for entering the emailed verification code, reading everything it displays
 * from OtpViewModel's state and sending edits, submits and resend requests back to the view model.
 * Each state change recomposes the screen, and onVerified runs when the verified flag becomes
 * true. On first composition, after a short delay, focus moves to the digits field and the
 * software keyboard is asked to show. Validation is gated on state.canSubmit and resending on a
 * zero countdown, while Retour calls onBack directly.
 */
package com.drasaren.app.tv.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.presentation.components.DrasarenLogo
import com.drasaren.app.presentation.screens.auth.OtpUiState
import com.drasaren.app.presentation.screens.auth.OtpViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvDigitsField
import kotlinx.coroutines.delay

/** TV OTP screen: a 6-digit field driven by the remote / soft-keyboard. */
@Composable
fun TvOtpScreen(
    onVerified: () -> Unit,
    onBack: () -> Unit,
    viewModel: OtpViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so updates are only gathered while the screen's
    // lifecycle is at least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the modifier on the field and the startup effect share the same requester
    // across recompositions.
    val fieldFocus = remember { FocusRequester() }
    // Null when no keyboard controller is available, which is why the show call below uses a safe
    // call.
    val keyboard = LocalSoftwareKeyboardController.current

    // Keyed on verified, so the effect reruns only when the flag changes; if the state is already
    // verified on first composition, navigation happens immediately.
    LaunchedEffect(state.verified) { if (state.verified) onVerified() }
    // The Unit key makes this run once each time the screen enters composition.
    LaunchedEffect(Unit) {
        // Gives the field time to attach its focus requester before focus is requested.
        delay(150)
        // requestFocus throws if the requester is not yet attached to a node; runCatching lets the
        // keyboard step still run in that case.
        runCatching { fieldFocus.requestFocus() }
        keyboard?.show() // allow typing the digits in TV too
    }

    Box(Modifier.fillMaxSize().background(Color.Black), Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            DrasarenLogo()
            Spacer(Modifier.height(18.dp))
            Text("Vérifiez votre messagerie", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                "Saisissez le code à 6 chiffres envoyé à ${state.email}",
                color = DrasarenColors.textSecondary, fontSize = 17.sp, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(22.dp))

            // Submit is also wired to the keyboard's Done key, so a code can be sent without
            // pressing Valider. The field is disabled while verifying, so the code can't change
            // mid-request.
            TvDigitsField(
                value = state.code,
                length = OtpUiState.CODE_LENGTH,
                onValueChange = viewModel::onCodeChange,
                modifier = Modifier.focusRequester(fieldFocus),
                hasError = state.error != null,
                enabled = !state.isVerifying,
                onDone = viewModel::submit,
            )
            Spacer(Modifier.height(10.dp))
            // A non-null error replaces the hint and turns the text brand red; clearing the error
            // brings back the muted hint.
            Text(
                text = state.error
                    ?: "Saisissez le code avec le clavier de la télécommande de votre téléphone ou de la TV.",
                color = if (state.error != null) DrasarenColors.brandRed else DrasarenColors.textMuted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(18.dp))
            // The button is disabled when canSubmit is false, and onClick checks canSubmit again,
            // so a click delivered after the state changes cannot submit.
            TvButton(
                text = if (state.isVerifying) "Vérification…" else "Valider",
                onClick = { if (state.canSubmit) viewModel.submit() },
                enabled = state.canSubmit,
            )
            Spacer(Modifier.height(18.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // This button stays enabled and only ignores clicks until the countdown reaches
                // zero; for example, a countdown of 12 shows "Renvoyer le code (12)" and pressing
                // it does nothing.
                TvButton(
                    text = if (state.resendCountdown > 0) "Renvoyer le code (${state.resendCountdown})" else "Renvoyer le code",
                    onClick = { if (state.resendCountdown == 0) viewModel.resend() },
                )
                TvButton("Retour", onClick = onBack)
            }
        }
    }
}
