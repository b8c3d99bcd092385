package com.drasaren.app.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.presentation.components.AuthHeroBackground
import com.drasaren.app.presentation.components.DrasarenLogo
import com.drasaren.app.presentation.components.dismissKeyboardOnTapOutside
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Connexion par e-mail : un code est envoyé (Clerk), puis [onCodeSent] est appelé.
 * Même mise en page que l'écran OTP, sur le fond d'affiches [AuthHeroBackground].
 */
@Composable
fun LoginScreen(
    onCodeSent: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The view model is told before the navigation callback runs, so the code screen opens once.
    LaunchedEffect(state.codeSentTo) {
        if (state.codeSentTo != null) {
            viewModel.onNavigatedToCode()
            onCodeSent()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DrasarenColors.authBackground)
            .dismissKeyboardOnTapOutside(),
        contentAlignment = Alignment.Center,
    ) {
        AuthHeroBackground()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 44.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            DrasarenLogo()
            Spacer(Modifier.height(16.dp))
            Text(
                "Se connecter",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "pour continuer vers Drasaren",
                color = DrasarenColors.textSecondary,
                fontSize = 14.sp,
            )
            Spacer(Modifier.height(24.dp))

            OutlinedTextField(
                value = state.email,
                onValueChange = viewModel::onEmailChange,
                label = loginEmailLabel,
                enabled = !state.isLoading,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { viewModel.submit() }),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = DrasarenColors.inputBg,
                    unfocusedContainerColor = DrasarenColors.inputBg,
                    focusedBorderColor = DrasarenColors.otpSlotActive,
                    unfocusedBorderColor = DrasarenColors.inputBorder,
                    cursorColor = Color.White,
                ),
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(14.dp))
            // The whole row toggles the terms, not only the box.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.onTermsChange(!state.termsAccepted) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = state.termsAccepted,
                    onCheckedChange = viewModel::onTermsChange,
                    colors = CheckboxDefaults.colors(
                        checkedColor = DrasarenColors.brandRed,
                        uncheckedColor = DrasarenColors.textDim,
                        checkmarkColor = Color.White,
                    ),
                )
                Text(
                    "J'accepte les conditions d'utilisation et la politique de confidentialité",
                    color = DrasarenColors.textSecondary,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }

            // The spacer sits inside let, so no gap is left when there is no error.
            state.error?.let { message ->
                Spacer(Modifier.height(12.dp))
                Text(
                    message,
                    color = DrasarenColors.brandRed,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp,
                )
            }

            Spacer(Modifier.height(20.dp))
            Button(
                onClick = viewModel::submit,
                enabled = state.canSubmit,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color.Black,
                    disabledContainerColor = Color.White.copy(alpha = 0.4f),
                ),
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) {
                if (state.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.Black,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text("Envoi du code...", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                } else {
                    Text("Continuer", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(Modifier.height(24.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                Text("Secured by ", color = Color(0xFF71717E), fontSize = 12.sp)
                Text("clerk", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
