/*
 * Renders a one-time-code check screen whose content comes from OtpViewModel's collected state;
 * every user action is forwarded to that view model. Digits are typed into a nearly invisible
 * BasicTextField laid over six drawn cells. The field's value is the state's code, and each edit
 * goes to onCodeChange, so the cells show only what the view model keeps. Success is observed
 * rather than returned: when state.verified turns true, an effect calls onVerified. The resend
 * link and the submit button call resend and submit, and are gated by resendCountdown and
 * canSubmit from the same state.
 */
package com.drasaren.app.presentation.screens.auth

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.drasaren.app.presentation.components.DrasarenLogo
import com.drasaren.app.presentation.components.AuthHeroBackground
import com.drasaren.app.presentation.components.dismissKeyboardOnTapOutside
import com.drasaren.app.presentation.theme.DrasarenColors

import kotlinx.coroutines.delay

/**
 * 2FA OTP screen.
 *
 * Layout (centered container over the full-screen [AuthHeroBackground]):
 *  - centered column: [DrasarenLogo] → "Vérifiez votre messagerie"
 *    → "pour continuer vers Drasaren" → `email` line.
 *  - single 6-cell rounded code row (52dp high, weight(1f), 12dp corners) with a slim
 *    vertical blink caret; a transparent field overlays it for input.
 *    The active cell gets the active border, every cell is bordered red on error.
 *    Autofocuses on appear.
 *  - small red error below; compact "Renvoyer" resend link.
 *  - security tip box.
 *  - white "Continuer" CTA; "Retour" link.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun OtpScreen(
    onVerified: () -> Unit,
    onBack: () -> Unit,
    model: OtpViewModel = hiltViewModel(),
) {
    // Collection is lifecycle-aware, so updates stop arriving while the screen is below STARTED;
    // every read below uses this one snapshot of the state.
    val state by model.state.collectAsStateWithLifecycle()

    // Remembered so the same requester survives recomposition; it is attached to the input field
    // further down, and both openKeyboard callers pass this instance.
    val focus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Auto-open the keyboard for the code entry as soon as the screen appears.
    LaunchedEffect(Unit) {
        // The short pause gives the first frame time to lay out the field that carries the focus
        // requester before focus is requested and the keyboard is shown.
        delay(120)
        openKeyboard(focus, keyboard)
    }

    // Keyed on verified, so the effect restarts only when the flag changes: onVerified runs once
    // per false-to-true change, not on every recomposition.
    LaunchedEffect(state.verified) {
        if (state.verified) onVerified()
    }

    // Blinking caret for the active empty cell.
    val blink = rememberInfiniteTransition(label = "caret")
    // Alpha goes from 1 to 0 over 550 ms and then reverses, so one full blink takes 1100 ms. Only
    // the caret box reads it, but the transition keeps running while the screen is shown.
    val caretAlpha by blink.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(animation = tween(550), repeatMode = RepeatMode.Reverse),
        label = "caretAlpha",
    )

    Box(
        modifier = Modifier.fillMaxSize().dismissKeyboardOnTapOutside(),
        contentAlignment = Alignment.Center,
    ) {
        // Shared full-screen auth background.
        AuthHeroBackground()

        // Centered column: fillMaxWidth + horizontal padding 20.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── Content: brand, heading, email, code, actions (24dp h / 28dp v pad) ──
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Drasaren wordmark
                DrasarenLogo()
                Spacer(Modifier.height(16.dp))
                Text(
                    "Vérifiez votre messagerie",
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
                Text(
                    state.email,
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(24.dp))

                // ── Single 6-cell rounded code row + hidden input overlay ────────
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Draws one cell per position up to CODE_LENGTH. Positions past the typed
                        // code render as empty cells.
                        for (index in 0 until OtpUiState.CODE_LENGTH) {
                            // getOrNull yields an empty string for positions not yet typed, so a
                            // short code never indexes out of range.
                            val char = state.code.getOrNull(index)?.toString() ?: ""
                            // The active cell is the next position to fill. With "123", cell 3 is
                            // active. The cap at 5 bounds the index, and the length check clears
                            // it once the code is full, so with six digits no cell is active.
                            val isActive = index == state.code.length.coerceAtMost(5) &&
                                state.code.length < OtpUiState.CODE_LENGTH
                            // The branch order sets the priority. An error paints every border
                            // red, including the active and filled cells. Otherwise the active
                            // highlight beats the fixed color used for filled cells.
                            val stroke = when {
                                state.error != null -> DrasarenColors.brandRed
                                isActive -> DrasarenColors.otpSlotActive
                                char.isNotEmpty() -> Color(0xFF4A4A58)
                                else -> DrasarenColors.otpSlotBorder
                            }
                            // weight(1f) splits the row width equally among the cells after the
                            // 8dp gaps, and fillMaxSize then takes the row's full 52dp height.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(DrasarenColors.otpSlot)
                                    .border(1.dp, stroke, RoundedCornerShape(12.dp)),
                                contentAlignment = Alignment.Center,
                            ) {
                                // A filled cell shows its digit and an empty active cell shows the
                                // blinking 2dp caret. Every other empty cell stays blank.
                                when {
                                    char.isNotEmpty() -> Text(
                                        char,
                                        color = Color.White,
                                        fontSize = 18.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    isActive -> Box(
                                        modifier = Modifier
                                            .width(2.dp)
                                            .height(24.dp)
                                            .background(Color.White.copy(alpha = caretAlpha)),
                                    )
                                }
                            }
                        }
                    }

                    // Hidden one-time-code input over the cells, covering the full row.
                    // Tapping the row opens the keyboard.
                    val sources = remember { MutableInteractionSource() }
                    // Shows nothing itself: the transparent 1sp text, transparent cursor and 0.02
                    // alpha hide it while it still takes focus, keys and taps over the whole row.
                    // Edits go to onCodeChange and the value comes back from state, so the view
                    // model decides what the cells show. The field is disabled while verifying, so
                    // the code cannot change during a submit. NumberPassword asks for a digit
                    // keyboard.
                    BasicTextField(
                        value = state.code,
                        onValueChange = model::onCodeChange,
                        enabled = !state.isVerifying,
                        textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        cursorBrush = SolidColor(Color.Transparent),
                        modifier = Modifier
                            .matchParentSize()
                            .alpha(0.02f)
                            .focusRequester(focus)
                            .clickable(interactionSource = sources, indication = null) {
                                // A tap reopens the keyboard, for example after it was dismissed.
                                // The dedicated interaction source with a null indication means
                                // the tap shows no ripple.
                                openKeyboard(focus, keyboard)
                            },
                    )
                }

                // Error
                state.error?.let { message ->
                    Spacer(Modifier.height(14.dp))
                    Text(
                        message,
                        color = DrasarenColors.brandRed,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 17.sp,
                    )
                }

                // Resend (compact centered link)
                Spacer(Modifier.height(16.dp))
                // With a countdown of 30 the label reads "Renvoyer (30)"; at 0 it is just
                // "Renvoyer". The same check below also dims the label's color.
                val resendLabel = if (state.resendCountdown > 0) "Renvoyer (${state.resendCountdown})" else "Renvoyer"
                val resendStyle = androidx.compose.ui.text.TextStyle(
                    color = DrasarenColors.textSecondary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                // Only the label sits inside the "resend" annotation, so tapping the leading
                // question text does nothing.
                val tappable = buildAnnotatedString {
                    append("Vous n'avez pas reçu de code ? ")
                    // The tag and the value are both "resend"; the click handler looks the
                    // annotation up by this tag.
                    pushStringAnnotation("resend", "resend")
                    withStyle(
                        SpanStyle(
                            color = if (state.resendCountdown > 0) DrasarenColors.textMuted else Color.White,
                            fontWeight = FontWeight.Medium,
                        ),
                    ) { append(resendLabel) }
                    // Closes the annotated range so it ends right after the label.
                    pop()
                }
                // A tap reports the offset of the character hit, and resend fires only when that
                // offset lies inside the annotation and the countdown is exactly 0. A countdown of
                // 12, or a tap on the question text, does nothing.
                ClickableText(
                    text = tappable,
                    style = resendStyle,
                    onClick = { offset ->
                        // Disabled while the countdown is active.
                        if (state.resendCountdown == 0 &&
                            tappable.getStringAnnotations("resend", offset, offset).isNotEmpty()
                        ) model.resend()
                    },
                )

                // Security tip
                Spacer(Modifier.height(20.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(DrasarenColors.warningBg)
                        .border(1.dp, DrasarenColors.warningBorder, RoundedCornerShape(12.dp))
                        .padding(14.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        "Vous vous connectez depuis un nouvel appareil. Nous demandons une vérification pour sécuriser votre compte.",
                        modifier = Modifier.fillMaxWidth(),
                        color = DrasarenColors.warningText,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                // Continuer CTA (white)
                Spacer(Modifier.height(20.dp))
                // canSubmit comes entirely from the view model; the button does not check the code
                // length itself. submit is passed as a reference and receives no arguments.
                Button(
                    onClick = model::submit,
                    enabled = state.canSubmit,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = Color.Black,
                        disabledContainerColor = Color.White.copy(alpha = 0.4f),
                    ),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                ) {
                    // While isVerifying, the label is replaced by a small spinner and
                    // "Vérification...". The same flag disables the code field above.
                    if (state.isVerifying) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.Black,
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(10.dp))
                        Text("Vérification...", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    } else {
                        Text("Continuer", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }

                // Retour link
                Spacer(Modifier.height(8.dp))
                // The caller handles going back. Because padding comes after clickable, the 8dp
                // padding is part of the tap area.
                Text(
                    "Retour",
                    modifier = Modifier
                        .clickable(onClick = onBack)
                        .padding(8.dp),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            // Secured by Clerk
            Spacer(Modifier.height(24.dp))
            // Static attribution row with no click handling.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Secured by ", color = Color(0xFF71717E), fontSize = 12.sp)
                Text("clerk", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Focus + show the keyboard together so the code entry opens it automatically. */
private fun openKeyboard(
    focus: FocusRequester,
    keyboard: SoftwareKeyboardController?,
) {
    // Focus comes first so the keyboard opens for the code field. If no keyboard controller is
    // available, the safe call skips it and only the focus request happens.
    focus.requestFocus()
    keyboard?.show()
}
