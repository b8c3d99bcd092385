/*
 * Draws two full-screen Compose overlays that block the screen beneath them: one for when access
 * is not active, and one for when the device has no Internet connection. Each stacks
 * AuthHeroBackground under a padded column that is centred vertically. Each also swallows taps, so
 * nothing under the overlay reacts. All actions go back to the caller through callbacks, and the
 * spinners follow the caller's retrying and subscribing flags, so the caller must set those flags
 * back to false when the action ends. The private withFirstName extension can put the user's first
 * name in front of the access message.
 */
package com.drasaren.app.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drasaren.app.domain.model.AccessState
import com.drasaren.app.presentation.screens.settings.formatExpiryDate
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Écran plein écran qui recouvre l'application lorsque l'accès n'est pas actif
 * et ne laisse que l'appel aux abonnements.
 *
 * @param retrying Spinner sur « Réessayer » pendant la nouvelle tentative.
 * @param subscribing Spinner sur « Voir les abonnements » pendant l'ouverture des abonnements.
 * @param onLogout Si non-null, affiche un bouton texte de déconnexion.
 */
@Composable
fun AccessGateOverlay(
    accessState: AccessState,
    expiresAt: String? = null,
    firstName: String? = null,
    onSubscribe: () -> Unit,
    onRetry: (() -> Unit)? = null,
    retrying: Boolean = false,
    subscribing: Boolean = false,
    onLogout: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Ne rien afficher si l'accès est valide.
    if (accessState == AccessState.ACTIVE) return

    // A name that is null, empty or only whitespace becomes null, so the message is shown without
    // a greeting and never starts with a stray comma. Spaces around a real name are trimmed off.
    val greet = firstName?.trim()?.takeIf { it.isNotEmpty() }
    // ACTIVE has already returned above. Only TRIAL_EXPIRED and SUBSCRIPTION_EXPIRED get their own
    // texts, and every other state, NONE included, falls into the "Abonnement requis" branch.
    val (title, message) = when (accessState) {
        AccessState.TRIAL_EXPIRED -> Pair(
            "Période d'essai terminée",
            greet.withFirstName(
                "Votre période d'essai est terminée. Souscrivez à un abonnement " +
                    "sur videoclub.example pour continuer à regarder films et séries.",
            ),
        )
        AccessState.SUBSCRIPTION_EXPIRED -> Pair(
            "Abonnement terminé",
            greet.withFirstName(
                "Votre abonnement a expiré. Renouvelez-le sur videoclub.example pour " +
                    "retrouver l'accès au catalogue.",
            ),
        )
        else -> Pair(
            "Abonnement requis",
            greet.withFirstName(
                "Aucun abonnement actif. Souscrivez sur videoclub.example pour " +
                    "débloquer le catalogue, puis revenez ici.",
            ),
        )
    }

    // The caller's modifier is applied before fillMaxSize and the background, so the overlay
    // always covers the whole area it is given. It swallows taps so the gated screen stays inert.
    Box(modifier = modifier.fillMaxSize().background(DrasarenColors.background).pointerInput(Unit) { detectTapGestures() }) {
        // Declared first in the Box, so it is drawn behind the column that follows.
        AuthHeroBackground()
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // This weighted spacer and the one at the bottom of the column share the spare height
            // equally, which centres the content vertically. Arrangement.Top still keeps the fixed
            // gaps between items.
            Spacer(Modifier.weight(1f))
            DrasarenLogo()
            Spacer(Modifier.height(28.dp))
            Text(
                text = title,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // Shown only when the caller passes a date and the state is not NONE, so a user who
            // never subscribed sees no expiry line even if a date is present. The raw string is
            // passed to formatExpiryDate before display.
            if (expiresAt != null && accessState != AccessState.NONE) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Expiré le ${formatExpiryDate(expiresAt)}",
                    color = DrasarenColors.brandRed,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = message,
                color = DrasarenColors.textMuted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(28.dp))
            // While subscribing is true, the button is disabled so it cannot be tapped twice. The
            // explicit disabledContainerColor keeps it red at 60% alpha instead of the theme's
            // default disabled colour.
            Button(
                onClick = onSubscribe,
                enabled = !subscribing,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = DrasarenColors.brandRed,
                    disabledContainerColor = DrasarenColors.brandRed.copy(alpha = 0.6f),
                ),
                shape = RoundedCornerShape(8.dp),
            ) {
                // The spinner replaces the label, so the button keeps its width and roughly its
                // height while busy.
                if (subscribing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = Color.White,
                    )
                } else {
                    Text("Voir les abonnements", color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            }
            // Shown only when onRetry is non-null. Its elevated fill and border set it apart from
            // the red subscribe button, and its disabled look uses the default colours because
            // none is given.
            if (onRetry != null) {
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = onRetry,
                    enabled = !retrying,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = DrasarenColors.backgroundElevated,
                    ),
                    border = BorderStroke(1.dp, DrasarenColors.border),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    // Same spinner swap as the subscribe button, driven by the retrying flag.
                    if (retrying) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = Color.White,
                        )
                    } else {
                        Text("Réessayer", color = Color.White, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            // Logout is a plain text button in the danger colour. It has no busy state, so
            // repeated taps all reach onLogout.
            if (onLogout != null) {
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = onLogout) {
                    Text(
                        text = "Se déconnecter",
                        color = DrasarenColors.danger,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // Must match the top weighted spacer; removing it would push the content to the bottom
            // of the screen.
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * When the receiver is null, the message is returned unchanged. Otherwise the name, a comma and a
 * space come first, and the message's first letter is lowercased. For example, with name N, "Votre
 * abonnement a expiré." becomes "N, votre abonnement a expiré.". The name itself is left as it is.
 */
private fun String?.withFirstName(message: String): String =
    if (this == null) message else "$this, ${message.replaceFirstChar { it.lowercase() }}"

/**
 * Écran plein écran pour la perte totale de connexion Internet, avec un bouton
 * « Réessayer » et un accès aux téléchargements lorsqu'ils sont fournis.
 */
@Composable
fun OfflineOverlay(
    modifier: Modifier = Modifier,
    onGoToDownloads: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
    retrying: Boolean = false,
) {
    // As in the access overlay, the caller's modifier comes before fillMaxSize, the background and
    // the tap catcher. Because of that order, the overlay covers and blocks the whole area it is
    // given.
    Box(modifier = modifier.fillMaxSize().background(DrasarenColors.background).pointerInput(Unit) { detectTapGestures() }) {
        AuthHeroBackground()
        // Same layout as the access overlay, minus the expiry line and the logout button.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Spacer(Modifier.weight(1f))
            DrasarenLogo()
            Spacer(Modifier.height(28.dp))
            // The title and message are fixed here and do not depend on any parameter.
            Text(
                text = "Pas de connexion Internet",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Vérifiez votre Wi‑Fi ou vos données mobiles, puis réessayez. " +
                    "Vos vidéos téléchargées restent accessibles hors ligne.",
                color = DrasarenColors.textMuted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
            // Retry is the main action here, so when present it takes the red colour and sits 28dp
            // below the message.
            if (onRetry != null) {
                Spacer(Modifier.height(28.dp))
                Button(
                    onClick = onRetry,
                    enabled = !retrying,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = DrasarenColors.brandRed,
                    ),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    // The spinner replaces the label while retrying is true, and the button is
                    // disabled at the same time.
                    if (retrying) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = Color.White,
                        )
                    } else {
                        Text("Réessayer", color = Color.White, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            // The downloads button has no disabled or busy state, so each tap calls
            // onGoToDownloads straight away.
            if (onGoToDownloads != null) {
                // Uses a 12dp gap when a retry button sits above. When downloads is the only
                // button, it uses 28dp, the same gap below the message that the first button gets
                // in the other case.
                Spacer(Modifier.height(if (onRetry != null) 12.dp else 28.dp))
                Button(
                    onClick = onGoToDownloads,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = DrasarenColors.backgroundElevated,
                    ),
                    border = BorderStroke(1.dp, DrasarenColors.border),
                    shape = RoundedCornerShape(8.dp),
                    content = ComposableSingletonsAccessGateKt.lambda_2,
                )
            }
            // This weighted spacer balances the one at the top so the column stays centred
            // vertically.
            Spacer(Modifier.weight(1f))
        }
    }
}
