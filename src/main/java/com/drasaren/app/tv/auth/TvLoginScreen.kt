/*
 * Shows the TV sign-in screen, where the user enters an e-mail address, accepts the terms and asks
 * for a sign-in code. Every value shown comes from the state flow of LoginViewModel, and every
 * input goes back to it through its event methods. When the state reports a non-null codeSentTo,
 * the screen hands control to the caller through onCodeSent. Focus starts on the e-mail field, so
 * the remote can type straight away. TermsCheck turns the whole terms row into one focusable,
 * clickable target with a visible focus border.
 */
package com.drasaren.app.tv.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.presentation.components.DrasarenLogo
import com.drasaren.app.presentation.screens.auth.LoginViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvTextField

/**
 * Connexion Android TV par e-mail : un code est envoyé (Clerk), puis
 * [onCodeSent] est appelé.
 */
@Composable
fun TvLoginScreen(
    onCodeSent: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // State is collected with lifecycle awareness, so any change to email, error, isLoading or the
    // other fields read below recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The same remembered requester is attached to the e-mail field and asked for focus, so it
    // must survive recomposition.
    val focusEmail = remember { FocusRequester() }

    // The effect is keyed on codeSentTo, so it runs only when that value changes, and onCodeSent
    // fires once for each new non-null value. onNavigatedToCode is called first, so the view model
    // learns of the navigation before the caller acts on it.
    LaunchedEffect(state.codeSentTo) {
        if (state.codeSentTo != null) {
            viewModel.onNavigatedToCode()
            onCodeSent()
        }
    }
    // The Unit key runs this once on first composition. runCatching swallows anything requestFocus
    // throws, for example when the requester is not yet attached, and the screen then shows
    // without initial focus.
    LaunchedEffect(Unit) { runCatching { focusEmail.requestFocus() } }

    Box(
        modifier = Modifier.fillMaxSize().background(DrasarenColors.background),
        contentAlignment = Alignment.Center,
    ) {
        // The fixed 620dp column is centred by the enclosing full-screen Box, and the text field
        // below uses the same width.
        Column(
            modifier = Modifier.width(620.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            DrasarenLogo()
            Spacer(Modifier.height(22.dp))

            Text(
                "Se connecter",
                color = Color.White,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "pour continuer vers Drasaren",
                color = DrasarenColors.textSecondary,
                fontSize = 18.sp,
            )

            Spacer(Modifier.height(28.dp))

            // Each change goes to onEmailChange, and the keyboard's done action calls submit
            // directly.
            TvTextField(
                value = state.email,
                onValueChange = viewModel::onEmailChange,
                placeholder = "Adresse e-mail (OK pour saisir)",
                modifier = Modifier.width(620.dp).focusRequester(focusEmail),
                onDone = viewModel::submit,
            )

            Spacer(Modifier.height(16.dp))

            // The toggle reads termsAccepted at click time and sends its negation. For example, if
            // the value is false, onTermsChange(true) is called.
            TermsCheck(
                checked = state.termsAccepted,
                onToggle = { viewModel.onTermsChange(!state.termsAccepted) },
            )

            // The spacer and message are composed only while error is non-null, so the button
            // moves down when an error appears.
            state.error?.let { e ->
                Spacer(Modifier.height(12.dp))
                Text(
                    e,
                    color = DrasarenColors.brandRed,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.height(22.dp))

            // The label switches to the sending text while isLoading is true. onClick checks
            // canSubmit again as well as using enabled.
            TvButton(
                text = if (state.isLoading) "Envoi du code…" else "Continuer",
                onClick = { if (state.canSubmit) viewModel.submit() },
                enabled = state.canSubmit,
            )

            Spacer(Modifier.height(24.dp))
            // Inscription : à faire depuis le téléphone.
            Text(
                "Pas encore de compte ? Créez-le sur streaming.example depuis votre téléphone, " +
                    "puis revenez ici.",
                color = DrasarenColors.textMuted,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Secured by ", color = Color(0xFF787889), fontSize = 12.sp)
                Text("clerk", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Case à cocher dont toute la ligne est la cible de focus (un seul "stop"
 * télécommande).
 */
@Composable
private fun TermsCheck(checked: Boolean, onToggle: () -> Unit) {
    // This interaction source is passed to clickable below, so the focus state read here is the
    // row's own focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // The row is one remote focus stop. Indication is null, so focus shows only through the white
    // 2dp border, which is 0dp and transparent when the row is unfocused. clip comes before border
    // and clickable, so both follow the rounded shape.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .border(
                width = if (focused) 2.dp else 0.dp,
                color = if (focused) Color.White else Color.Transparent,
                shape = RoundedCornerShape(10.dp),
            )
            .clickable(interactionSource = interaction, indication = null, onClick = onToggle)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box is filled and outlined in brand red when checked, and uses the input background
        // with a dim outline otherwise.
        Box(
            modifier = Modifier
                .size(26.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(if (checked) DrasarenColors.brandRed else DrasarenColors.inputBg)
                .border(
                    1.dp,
                    if (checked) DrasarenColors.brandRed else DrasarenColors.textDim,
                    RoundedCornerShape(6.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The check icon is composed only when checked. It has no content description, so the
            // row's text is what accessibility services read.
            if (checked) {
                Icon(Icons.Filled.Check, contentDescription = null, tint = Color.White,
                    modifier = Modifier.size(18.dp))
            }
        }
        Text(
            "J'accepte les conditions d'utilisation et la politique de " +
                "confidentialité (streaming.example/conditions)",
            color = DrasarenColors.textSecondary,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )
    }
}
