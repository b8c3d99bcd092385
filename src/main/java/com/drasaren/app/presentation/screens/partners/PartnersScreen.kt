/*
 * Renders the partner programme screen: a fixed top bar with a back arrow, then either a
 * full-screen loader or a scrolling page of fixed programme terms followed by an application
 * section. PartnersViewModel's state drives everything, and user input goes back only through
 * view-model methods (onReasonChange, submit, resetToForm) or the caller's onBack. The application
 * section shows one of five views: a submitted confirmation, a pending, approved or rejected
 * status view, or the editable form. A fresh submission takes priority over any stored status.
 * StatusView, InfoBlock, fieldColors and formatRequestDate are file-private helpers used by this
 * screen.
 */
package com.drasaren.app.presentation.screens.partners

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.data.repository.PartnersRepository
import com.drasaren.app.presentation.components.AuthHeroBackground
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.components.SectionHeader
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Partners / programme affilie — switch 6 etats
 * (loading / soumis / pending / approved / rejected / formulaire),
 * formulaire limite a la raison + portee.
 */
@Composable
fun PartnersScreen(
    onBack: () -> Unit,
    viewModel: PartnersViewModel = hiltViewModel()
) {
    // Collected with lifecycle awareness, so emissions are not gathered while the screen is
    // stopped; each new state recomposes the tree below.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // AuthHeroBackground is emitted first in the Box, so the Column is drawn on top of it.
    Box(modifier = Modifier.fillMaxSize().background(DrasarenColors.background)) {
        AuthHeroBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            // statusBarsPadding comes before the inner padding, so the bar's contents clear the
            // system status bar and still get their own 16/10 dp spacing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(DrasarenColors.background.copy(alpha = 0.95f))
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Filled.ArrowBack,
                    contentDescription = "Retour",
                    modifier = Modifier.size(24.dp).clickable { onBack() },
                    tint = Color.White
                )
                Spacer(Modifier.size(12.dp))
                Text(
                    "Programme partenaires",
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Returning from the outer Column lambda keeps the top bar visible and replaces only
            // the scrolling body with the loader; the status switch below never runs while loading
            // is true.
            if (state.loading) {
                FullScreenLoader()
                return@Column
            }

            // verticalScroll sits before padding, so the padding scrolls with the content instead
            // of staying fixed at the edges.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                Text(
                    "Rejoignez le programme d'affiliation et générez des revenus tout en offrant le meilleur du cinéma à votre communauté.",
                    color = DrasarenColors.textMuted, fontSize = 14.sp, lineHeight = 20.sp
                )

                // The percentages and the 30-day rule are hard-coded display text here and are not
                // read from state.
                InfoBlock(
                    "30% de réduction exclusive",
                    "Vos abonnés bénéficient de 30% de réduction immédiate sur tous les forfaits."
                )
                InfoBlock(
                    "15% de commission",
                    "Vous gagnez 15% sur chaque paiement effectué avec votre code promo."
                )
                InfoBlock(
                    "Règle des 30 jours",
                    "Le code doit être utilisé dans les 30 jours de sa création pour rester valide indéfiniment."
                )

                SectionHeader("Candidature")

                // Branches are tested in order, so submitted wins even if status still holds an
                // older value; any status other than the three literals, null included, falls
                // through to the form.
                when {
                    state.submitted -> StatusView(
                        title = "Demande envoyée avec succès",
                        body = "Nous avons bien reçu votre candidature. Vous recevrez un e-mail une fois votre demande validée et votre code promo généré.",
                        accent = Color.White,
                        icon = true,
                        actionLabel = "Retour", onAction = onBack
                    )
                    // The comparison is an exact, case-sensitive string match, so a value such as
                    // "Pending" would show the form instead.
                    state.status == "pending" -> {
                        // When createdAt is null or not in a dashed year-month-day shape,
                        // formatRequestDate returns null and the date phrase is simply left out of
                        // the sentence.
                        val formatted = formatRequestDate(state.createdAt)?.let { " le $it" } ?: ""
                        StatusView(
                            title = "Demande en cours d'examen",
                            body = "Votre candidature a été soumise$formatted et est actuellement en cours d'examen par notre équipe. Nous vous répondrons sous peu.",
                            accent = Color.White
                        )
                    }
                    state.status == "approved" -> StatusView(
                        title = "Félicitations !",
                        body = "Votre demande a été approuvée. Vérifiez votre boîte mail pour récupérer votre code promo personnalisé et commencer à générer des revenus.",
                        accent = DrasarenColors.emerald, icon = true
                    )
                    // A blank rejection reason is turned into null, so StatusView hides the reason
                    // panel instead of showing an empty one.
                    state.status == "rejected" -> StatusView(
                        title = "Demande rejetée",
                        body = "Malheureusement, votre demande de partenariat a été rejetée après examen par notre équipe. Si votre situation a évolué, vous pouvez soumettre une nouvelle candidature.",
                        accent = DrasarenColors.brandRed,
                        reason = state.rejectionReason?.takeIf { it.isNotBlank() },
                        actionLabel = "Faire une nouvelle demande", onAction = viewModel::resetToForm
                    )
                    else -> PartnerForm(state, viewModel)
                }

                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Form for a new application: a free-text reason, a reach bracket chosen from
 * PartnersRepository.REACH_OPTIONS, any error from state, and a submit button whose enabled flag
 * and progress display come from PartnersUiState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PartnerForm(state: PartnersUiState, viewModel: PartnersViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(
            "Pourquoi souhaitez-vous devenir partenaire ?",
            color = Color(0xFFD4D4D8), fontSize = 12.sp, fontWeight = FontWeight.SemiBold
        )
        // One colour set is built once and shared by both fields, so the reason box and the reach
        // selector look the same.
        val colors = fieldColors()
        OutlinedTextField(
            value = state.reason, onValueChange = viewModel::onReasonChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Présentez votre audience et vos canaux", color = DrasarenColors.textMuted) },
            minLines = 4,
            shape = RoundedCornerShape(12.dp), colors = colors
        )

        Text(
            "Portée estimée de votre audience",
            color = Color(0xFFD4D4D8), fontSize = 12.sp, fontWeight = FontWeight.SemiBold
        )
        // Menu open/closed state lives only in this composable, not in the view model, so it
        // resets to closed whenever the form leaves composition.
        val reachExpanded = remember { mutableStateOf(false) }
        // Finds the first option whose key equals state.estimatedReach and shows its label; if
        // nothing matches, the placeholder prompt is shown.
        val reachLabel = PartnersRepository.REACH_OPTIONS.find { it.first == state.estimatedReach }?.second
            ?: "Sélectionner une tranche"
        // onExpandedChange writes straight into reachExpanded, so tapping the anchored field
        // toggles the menu.
        ExposedDropdownMenuBox(
            expanded = reachExpanded.value, onExpandedChange = { reachExpanded.value = it }
        ) {
            // readOnly blocks typing, so a reach value can only change through the menu;
            // menuAnchor ties the menu's position and width to this field.
            OutlinedTextField(
                value = reachLabel, onValueChange = PartnerFormReachNoOp(),
                modifier = Modifier.fillMaxWidth().menuAnchor(),
                readOnly = true,
                trailingIcon = partnerFormReachArrow(reachExpanded),
                shape = RoundedCornerShape(12.dp), colors = colors
            )
            // Fond noir explicite pour le menu deroulant.
            MaterialTheme(
                colorScheme = MaterialTheme.colorScheme.copy(
                    surface = Color.Black, surfaceTint = Color.Transparent)
            ) {
                // The menu lambda is invoked inside the overridden MaterialTheme, so it reads the
                // black surface and transparent tint from this scope.
                partnerFormReachMenu(reachExpanded, viewModel)()
            }
        }

        // Shown only while state.error is non-null, between the inputs and the button.
        state.error?.let {
            Text(it, color = DrasarenColors.brandRed, fontSize = 12.sp, lineHeight = 17.sp)
        }

        // Whether the button can be pressed depends only on state.canSubmit; the submitting flag
        // changes only its contents.
        Button(
            onClick = viewModel::submit,
            enabled = state.canSubmit,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White, contentColor = Color.Black,
                disabledContainerColor = Color.White.copy(alpha = 0.4f)
            )
        ) {
            // During submission the label becomes a small black spinner and "Envoi...", matching
            // the black content colour of the white button.
            if (state.submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.Black
                )
                Spacer(Modifier.size(10.dp))
                Text("Envoi...", fontWeight = FontWeight.SemiBold)
            } else {
                Text("Soumettre la demande", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Draws one programme term as a section header above a muted body paragraph, 6 dp apart.
 */
@Composable
private fun InfoBlock(title: String, body: String) {
    Column {
        SectionHeader(title)
        Spacer(Modifier.height(6.dp))
        Text(
            body, color = DrasarenColors.textMuted, fontSize = 13.sp, lineHeight = 19.sp
        )
    }
}

/**
 * Centred result panel. The accent colour tints the title and the icon, and equality checks on
 * accent also choose the body colour and whether a "!" mark appears. Reason and action parts are
 * added only when supplied.
 */
@Composable
private fun StatusView(
    title: String,
    body: String,
    accent: Color,
    icon: Boolean = false,
    reason: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon flag is checked first, so a red accent with icon = true would show the check
        // circle, not the "!" mark.
        if (icon) {
            Icon(
                Icons.Filled.CheckCircle, contentDescription = null,
                modifier = Modifier.size(64.dp), tint = accent
            )
            Spacer(Modifier.height(16.dp))
        } else if (accent == DrasarenColors.brandRed) {
            Text("!", color = accent, fontSize = 48.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
        }
        Text(
            title, color = accent, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))
        // A white accent uses the muted text colour for the body; any other accent tints the body
        // with the accent at 80% alpha.
        Text(
            body, color = if (accent == Color.White) DrasarenColors.textMuted else accent.copy(alpha = 0.8f),
            fontSize = 14.sp, lineHeight = 20.sp,
            textAlign = TextAlign.Center
        )
        // The bordered reason card appears only for a non-null reason; the rejected branch already
        // maps blank text to null.
        reason?.let {
            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(DrasarenColors.surface)
                    .border(1.dp, DrasarenColors.border, RoundedCornerShape(12.dp))
                    .padding(14.dp)
            ) {
                Text(
                    "Motif du rejet :", color = DrasarenColors.textMuted, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(it, color = Color(0xFFD4D4D8), fontSize = 13.sp, lineHeight = 19.sp)
            }
        }
        // The action button needs both a label and a callback; giving only one of them draws
        // nothing.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = onAction, modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White, contentColor = Color.Black
                )
            ) { Text(actionLabel, fontWeight = FontWeight.SemiBold) }
        }
    }
}

/**
 * Turns an ISO-style timestamp into day/month/year: "YYYY-MM-DD..." becomes "DD/MM/YYYY". Null
 * input gives null.
 */
private fun formatRequestDate(iso: String?): String? {
    iso ?: return null
    // Only the first ten characters are kept, which drops any time part. A value without exactly
    // two hyphens there gives a part count other than 3, and null is returned. The parts are not
    // checked to be numeric.
    val parts = iso.take(10).split("-")
    if (parts.size != 3) return null
    return "${parts[2]}/${parts[1]}/${parts[0]}"
}

/**
 * Shared outlined-field colours: white text on the input background, with the brand red for the
 * focused border and the cursor.
 */
@Composable
private fun fieldColors(): TextFieldColors =
    OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedContainerColor = DrasarenColors.inputBg,
        unfocusedContainerColor = DrasarenColors.inputBg,
        focusedBorderColor = DrasarenColors.brandRed, unfocusedBorderColor = DrasarenColors.inputBorder,
        cursorColor = DrasarenColors.brandRed
    )
