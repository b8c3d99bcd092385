/*
 * Draws the TV settings screen from a SettingsViewModel's state: a spinner while loading, a
 * retry-or-sign-out fallback when no account is loaded, and otherwise a scrolling list of account,
 * subscription, action and information cards. One FocusRequester is shared by the fallback's retry
 * button and the list's profile-switch button. Only one of the two branches is composed at a time,
 * so the requester is attached to a single button, and an effect keyed on the loading flag moves
 * focus there once loading ends. AccountCard and SubscriptionCard each draw one card from the
 * loaded Account, and SubscriptionCard chooses its wording from the subscription's flags.
 */
package com.drasaren.app.tv.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.BuildConfig
import com.drasaren.app.domain.model.Account
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.screens.settings.SettingsViewModel
import com.drasaren.app.presentation.screens.settings.formatExpiryDate
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvTab
import com.drasaren.app.tv.components.TvTopNav
import com.drasaren.app.tv.components.tvSafeHorizontal
import com.drasaren.app.tv.components.tvSafeVertical

@Composable
fun TvSettingsScreen(
    profile: Profile?,
    onSwitchProfile: () -> Unit,
    onSubscribe: () -> Unit,
    onSignOut: () -> Unit,
    onNavigate: (TvTab) -> Unit,
    onProfileClick: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Collecting with lifecycle awareness stops collection while the screen is below STARTED, and
    // each emitted state triggers a recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps one requester across recompositions, so the effect below and the button
    // modifiers refer to the same instance.
    val initialFocus = remember { FocusRequester() }
    // Move focus to the first action once loading is over.
    LaunchedEffect(state.loading) {
        // requestFocus throws when the requester is not attached to a composed node. runCatching
        // turns such a request into a no-op instead of a crash. The effect restarts only when the
        // loading flag flips.
        if (!state.loading) runCatching { initialFocus.requestFocus() }
    }

    Column(Modifier.fillMaxSize().background(DrasarenColors.background)) {
        TvTopNav(TvTab.SETTINGS, profile, onNavigate, onProfileClick)

        // A local copy lets the else branch use the account as non-null; a property read through
        // the delegated state cannot be smart-cast.
        val account = state.account
        // Loading is checked first, so a refresh with an already loaded account still shows only
        // the spinner until it finishes. For example, loading=true with an account present gives
        // the spinner.
        when {
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = DrasarenColors.brandRed)
            }
            account == null -> Column(
                Modifier.padding(horizontal = tvSafeHorizontal, vertical = 20.dp),
            ) {
                // The view model's error message is shown when present; a null error falls back to
                // the fixed text.
                Text(state.error ?: "Impossible de charger votre compte.", color = DrasarenColors.textMuted, fontSize = 18.sp)
                Spacer(Modifier.height(16.dp))
                // The retry button carries the shared requester, so the D-pad starts on it after a
                // failed load.
                TvButton("Réessayer", viewModel::refresh, Modifier.focusRequester(initialFocus), Icons.Filled.Refresh, primary = true)
                Spacer(Modifier.height(12.dp))
                TvButton("Se déconnecter", onSignOut)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = tvSafeHorizontal, end = tvSafeHorizontal,
                    top = 10.dp, bottom = tvSafeVertical + 24.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(22.dp),
            ) {
                item { AccountCard(account) }
                item { SubscriptionCard(account) }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                        // The first action button takes the shared requester and receives focus
                        // when the loaded list appears.
                        TvButton("Changer de profil", onSwitchProfile, Modifier.focusRequester(initialFocus))
                        // The label and emphasis depend on the active flag. An inactive account
                        // gets the subscribe label styled as primary. An active one gets the
                        // renewal label in the normal style.
                        TvButton(
                            if (account.subscription.active) "Renouveler l'abonnement" else "S'abonner",
                            onSubscribe,
                            primary = !account.subscription.active,
                        )
                        TvButton("Se déconnecter", onSignOut)
                    }
                }
                // This card and the next two are static text blocks sharing the same card styling
                // as the account and subscription cards.
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(DrasarenColors.surface)
                            .padding(22.dp),
                    ) {
                        Text("Comment ça s'abonne sur la TV ?", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "La TV ne gère pas le paiement directement : scannez le QR code avec votre téléphone pour payer via Mobile Money (Orange Money, Moov Money). Votre abonnement s'active tout de suite après le paiement.",
                            color = DrasarenColors.textMuted,
                            fontSize = 16.sp,
                            lineHeight = 22.sp,
                        )
                    }
                }
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(DrasarenColors.surface)
                            .padding(22.dp),
                    ) {
                        Text("Besoin d'aide ?", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "Rendez-vous sur cinevia.example ou contactez notre support depuis l'application mobile Cinevia.",
                            color = DrasarenColors.textMuted,
                            fontSize = 16.sp,
                            lineHeight = 22.sp,
                        )
                    }
                }
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(DrasarenColors.surface)
                            .padding(22.dp),
                    ) {
                        Text("À propos", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        // Version name and code come from the generated BuildConfig of the current
                        // build.
                        Text(
                            "Cinevia · v${BuildConfig.VERSION_NAME} (build ${BuildConfig.VERSION_CODE})",
                            color = DrasarenColors.textMuted,
                            fontSize = 16.sp,
                            lineHeight = 22.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows an optional round avatar next to the account's display name and email.
 */
@Composable
private fun AccountCard(account: Account) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(DrasarenColors.surface)
            .padding(22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar and its spacer sit inside the same let, so a null imageUrl leaves no 18dp gap
        // before the text.
        account.imageUrl?.let {
            AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(64.dp).clip(CircleShape))
            Spacer(Modifier.width(18.dp))
        }
        Column {
            Text(account.displayName, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(account.email, color = DrasarenColors.textMuted, fontSize = 16.sp)
        }
    }
}

/**
 * Turns the subscription state into a title and body pair, colours the title by the active flag,
 * and hides the body when it is blank.
 */
@Composable
private fun SubscriptionCard(account: Account) {
    val sub = account.subscription
    // Branches are tested in order. An active trial always takes the first branch, even with an
    // expiry date. An inactive subscription falls to else whatever its trial flag or plan, and the
    // else branch is the only one whose title is not green.
    val (title, body) = when {
        sub.active && sub.isTrialing ->
            "Essai gratuit en cours" to (sub.expiresAt?.let { "Jusqu'au ${formatExpiryDate(it)}." } ?: "")
        sub.active && sub.expiresAt != null ->
            "Abonnement actif" to "Formule ${sub.plan.orEmpty()} valable jusqu'au ${formatExpiryDate(sub.expiresAt)}."
        sub.active ->
            "Abonnement actif" to "Formule ${sub.plan.orEmpty()}."
        else ->
            "Aucun abonnement actif" to "Abonnez-vous pour regarder le catalogue. Le paiement se fait depuis votre téléphone (QR code)."
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(DrasarenColors.surface)
            .padding(22.dp),
    ) {
        Text(
            title,
            color = if (sub.active) DrasarenColors.emerald else DrasarenColors.brandRed,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // A blank body skips both the spacer and the text, so the card does not end in a stray 6dp
        // gap.
        if (body.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(body, color = DrasarenColors.textMuted, fontSize = 16.sp, lineHeight = 22.sp)
        }
    }
}
