/*
 * Renders the account settings screen from a view model's state and sends every user action out
 * through callbacks supplied by the caller. SettingsScreen collects that state and shows a loader
 * while loading. Otherwise it lays out a header, an optional error, the account, subscription and
 * affiliate blocks when an account is present, and a fixed list of preference links. The private
 * card composables only draw what they are given and report clicks upward. The withdraw click sets
 * a local flag that shows a confirmation sheet, and only confirming that sheet opens the
 * withdrawal page; formatFcfa and formatExpiryDate turn raw amounts and date strings into display
 * text.
 */
package com.drasaren.app.presentation.screens.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drasaren.app.BuildConfig
import com.drasaren.app.core.AppConfig
import com.drasaren.app.domain.model.Account
import com.drasaren.app.domain.model.AffiliateInfo
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.components.AppTopBar
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.components.LeaveAppSheet
import com.drasaren.app.presentation.components.ProfileAvatar
import com.drasaren.app.presentation.components.SectionHeader
import com.drasaren.app.presentation.components.floatingBottomBarClearance
import com.drasaren.app.presentation.theme.DrasarenColors
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reglages : compte, abonnement, espace affilie et liens utiles.
 * La demande de retrait passe par une feuille de confirmation
 * (LeaveAppSheet) avant d'ouvrir le site dans le navigateur.
 */
@Composable
fun SettingsScreen(
    profile: Profile?,
    onProfileClick: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onSubscribe: () -> Unit,
    onPartnersClick: () -> Unit,
    onSwitchProfile: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // State is collected with lifecycle awareness, so collection pauses while the screen is below
    // the started state and the latest value is drawn again on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Local UI flag owned by this composable and not part of the view model state. The affiliate
    // withdraw link sets it, and either sheet callback clears it.
    var showWithdrawalLeaveSheet by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DrasarenColors.background)
    ) {
        // The top bar is drawn in every state, including loading, so the avatar click to the
        // profile is always available.
        AppTopBar(profile = profile, onAvatarClick = onProfileClick, title = "Paramètres")

        // While loading, only the top bar and the loader are drawn; the error, the account blocks
        // and the preference links all wait until loading ends.
        if (state.loading) {
            FullScreenLoader()
        } else {
            // The bottom padding adds the floating bar clearance, the system navigation bar inset
            // and 16 dp, so the version line can scroll fully clear of both bars. For example,
            // with a 48 dp navigation bar the content gets the clearance plus 64 dp.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = 16.dp,
                        top = 16.dp,
                        end = 16.dp,
                        bottom = floatingBottomBarClearance +
                            WindowInsets.navigationBars
                                .asPaddingValues().calculateBottomPadding() + 16.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                Column {
                    Text(
                        "Paramètres de compte",
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Gérez vos informations personnelles et vos affiliations.",
                        color = DrasarenColors.textMuted,
                        fontSize = 12.sp,
                    )
                }

                // Error and account are checked independently, so an error message and account
                // data can be shown at the same time.
                if (state.error != null) {
                    Text(
                        state.error!!,
                        color = DrasarenColors.warningText,
                        fontSize = 13.sp,
                    )
                }

                // All three account blocks depend on the account. When it is null they are
                // skipped, and the screen goes straight from the header or error to the
                // preferences, which never depend on it.
                state.account?.let { account ->
                    AccountCard(account = account, profile = profile)
                    SubscriptionCard(
                        account = account,
                        onManageClick = onSubscribe,
                    )
                    // The copy callback captures the composition's context for the clipboard and
                    // toast. The withdraw callback only raises the sheet flag and opens nothing
                    // itself.
                    AffiliateSection(
                        info = account.affiliate,
                        onCopy = { code -> copyToClipboard(context, code) },
                        onWithdrawClick = { showWithdrawalLeaveSheet = true },
                        onPartnersClick = onPartnersClick,
                    )
                }

                // Preferences are drawn whenever loading has ended, with or without an account.
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    SectionHeader("Préférences")
                    SettingsRow(
                        label = "Changer de profil",
                        onClick = onSwitchProfile,
                    )
                    // Each link appends a fixed path to AppConfig.serverUrl with no separator, so
                    // serverUrl has to end with a slash for 'aide' to become its own path segment
                    // rather than being glued onto the last one.
                    SettingsRow("Centre d'aide") { onOpenUrl("${AppConfig.serverUrl}aide") }
                    SettingsRow("Demande de remboursement") { onOpenUrl("${AppConfig.serverUrl}remboursement") }
                    SettingsRow("Conditions d'utilisation") { onOpenUrl("${AppConfig.serverUrl}conditions") }
                    SettingsRow("Politique de confidentialité") { onOpenUrl("${AppConfig.serverUrl}confidentialite") }
                }

                // BuildConfig.VERSION_NAME is fixed at build time, so this line needs no state and
                // stays visible even when no account was loaded.
                Text(
                    "Drasaren · version ${BuildConfig.VERSION_NAME}",
                    color = DrasarenColors.textDim,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp, bottom = 8.dp),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

    // The sheet sits outside the main column, so it is composed over the whole screen. It depends
    // only on the flag, not on the loading or account state.
    if (showWithdrawalLeaveSheet) {
        // Confirming clears the flag before handing the settings URL to onOpenUrl, so the sheet is
        // already gone when the user comes back. Dismissing only clears the flag.
        LeaveAppSheet(
            title = "Vous quittez l'application",
            message = "La demande de retrait de vos gains d'affiliation se fait sur le site streamhub.example, dans votre navigateur.",
            actionLabel = "Ouvrir streamhub.example",
            onConfirm = {
                showWithdrawalLeaveSheet = false
                onOpenUrl("${AppConfig.serverUrl}settings")
            },
            onDismiss = { showWithdrawalLeaveSheet = false },
        )
    }
}

/**
 * Shows avatar, name and email in one row. The text column takes all spare width through its
 * weight, which pushes the optional admin badge to the far end.
 */
@Composable
private fun AccountCard(account: Account, profile: Profile?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar comes from the selected profile, while the name and email below come from the
        // account, so the two are driven by different inputs.
        ProfileAvatar(profile = profile, size = 52.dp, cornerRadius = 10.dp)
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                account.displayName,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                account.email,
                color = DrasarenColors.textMuted,
                fontSize = 12.sp,
            )
        }
        // The badge is drawn only for admin accounts; for others the row ends with the text
        // column.
        if (account.isAdmin) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(DrasarenColors.brandRed.copy(alpha = 0.15f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                Text(
                    "ADMIN",
                    color = DrasarenColors.brandRed,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Picks one of three summary texts from the subscription and draws a single action pill. The
 * pill's label depends on active status, but it always calls the same onManageClick.
 */
@Composable
private fun SubscriptionCard(account: Account, onManageClick: () -> Unit) {
    val sub = account.subscription

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Abonnement",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        // Cases are tried in order: active with an expiry date, then active without one, then
        // inactive whatever the expiry. For example, plan 'Premium' expiring '2026-07-10' reads
        // 'Formule Premium valable jusqu'au 10 juillet 2026.', while a null plan leaves an empty
        // slot and gives 'Formule .' when active without expiry.
        val summary = when {
            sub.active && sub.expiresAt != null ->
                "Formule ${sub.plan ?: ""} valable jusqu'au ${formatExpiryDate(sub.expiresAt)}."
            sub.active -> "Formule ${sub.plan ?: ""}."
            else -> "Aucun abonnement actif. Souscrivez sur streamhub.example pour débloquer le catalogue."
        }
        Text(
            summary,
            color = DrasarenColors.textMuted,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
        Spacer(Modifier.height(14.dp))
        // Clip comes before background and clickable so both the fill and the touch ripple follow
        // the pill shape. Padding comes last so the whole padded pill is tappable.
        Text(
            text = if (sub.active) "Gérer sur le site" else "S'abonner sur le site",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(DrasarenColors.brandRed)
                .clickable(onClick = onManageClick)
                .padding(horizontal = 20.dp, vertical = 10.dp),
        )
    }
}

/**
 * A null info means there is no partner code yet, and the invitation with the partners link is
 * shown. Otherwise it shows the code card, two stat cards, and the available balance with the
 * withdraw link.
 */
@Composable
private fun AffiliateSection(
    info: AffiliateInfo?,
    onCopy: (String) -> Unit,
    onWithdrawClick: () -> Unit,
    onPartnersClick: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionHeader("Espace Affiliation")

        if (info == null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "Devenez partenaire Drasaren",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Vous n'avez pas encore de code promo partenaire. " +
                        "Rejoignez le programme d'affiliation pour générer des " +
                        "revenus sur chaque abonnement.",
                    color = DrasarenColors.textMuted,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    textAlign = TextAlign.Justify,
                )
                Spacer(Modifier.height(14.dp))
                // The invitation link calls onPartnersClick directly, with no confirmation sheet,
                // unlike the withdraw link further down.
                Text(
                    text = "Faire une demande de partenariat",
                    color = DrasarenColors.brandRed,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = onPartnersClick),
                )
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(DrasarenColors.surface)
                    .border(1.dp, DrasarenColors.border, RoundedCornerShape(16.dp))
                    .padding(16.dp)
            ) {
                Text(
                    "VOTRE CODE PARTENAIRE",
                    color = DrasarenColors.textMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.5.sp,
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only the displayed text is uppercased; the copy button passes info.code
                    // unchanged. A code stored as 'abc12' therefore shows as 'ABC12' but copies as
                    // 'abc12'.
                    Text(
                        info.code.uppercase(),
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = (-1).sp,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(12.dp))
                    // The 36 dp box is the touch target for copying. Its icon carries a content
                    // description, so screen readers announce the action.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White.copy(alpha = 0.08f))
                            .clickable { onCopy(info.code) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ContentCopy,
                            contentDescription = "Copier le code",
                            tint = Color.White,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                    // The inactive badge appears only when the code is not active, and the copy
                    // button stays usable either way.
                    if (!info.isActive) {
                        Spacer(Modifier.width(8.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(DrasarenColors.brandRed.copy(alpha = 0.2f))
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                        ) {
                            Text(
                                "INACTIF",
                                color = Color(0xFFF87171),
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
                // discount and commission are inserted as they are, before a spaced percent sign.
                // A discount of 10 and a commission of 20 read '10 % de réduction' and '20 % de
                // commission'.
                Text(
                    "Partagez ce code : vos filleuls obtiennent ${info.discount} % de réduction " +
                        "et vous touchez ${info.commission} % de commission.",
                    color = DrasarenColors.textMuted,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
            }

            // Both stat cards get weight 1, so they split the row width equally whatever the
            // length of their values.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Earnings go through formatFcfa for thousands grouping, but the usage count is a
                // plain toString with no grouping, so 1500 uses reads '1500'.
                StatCard(
                    label = "GAINS GÉNÉRÉS",
                    value = formatFcfa(info.totalEarned),
                    unit = "FCFA",
                    modifier = Modifier.weight(1f),
                )
                StatCard(
                    label = "UTILISATIONS",
                    value = info.usageCount.toString(),
                    unit = "fois",
                    modifier = Modifier.weight(1f),
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Text(
                    "SOLDE DISPONIBLE",
                    color = DrasarenColors.textMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.5.sp,
                )
                Spacer(Modifier.height(6.dp))
                // The balance uses the same French grouping, so 250000 shows as '250 000 FCFA'
                // with a non-breaking space as the group separator.
                Text(
                    "${formatFcfa(info.availableBalance)} FCFA",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                )
                Spacer(Modifier.height(12.dp))
                // The link only raises the confirmation flag through onWithdrawClick; the sheet in
                // SettingsScreen is what opens the withdrawal page.
                Text(
                    text = "Demander un retrait sur le site",
                    color = DrasarenColors.brandRed,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = onWithdrawClick),
                )
            }
        }
    }
}

/**
 * The caller's modifier is applied before the card's own padding, so a weight passed in sizes the
 * whole card, padding included.
 */
@Composable
private fun StatCard(
    label: String,
    value: String,
    unit: String,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.padding(16.dp)) {
        Text(
            label,
            color = DrasarenColors.textMuted,
            fontSize = 9.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp,
        )
        Spacer(Modifier.height(6.dp))
        // Bottom alignment puts the smaller unit text on the bottom of the larger value instead of
        // centering it.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                value,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                unit,
                color = DrasarenColors.textMuted,
                fontSize = 10.sp,
            )
        }
    }
}

/**
 * The whole row is one click target. Clip comes before background and clickable so the ripple
 * follows the rounded corners, and padding comes after clickable so the padded area also responds.
 */
@Composable
private fun SettingsRow(label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(DrasarenColors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier.weight(1f),
        )
        // The chevron has no content description, so screen readers announce only the label.
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = DrasarenColors.textMuted,
            modifier = Modifier.size(18.dp),
        )
    }
}

/**
 * Formate un montant en FCFA selon la locale francaise (Locale.FRANCE).
 */
private fun formatFcfa(amount: Long): String =
    NumberFormat.getIntegerInstance(Locale.FRANCE).format(amount)

/**
 * Reformate une date ISO (ex. "2026-07-10T23:30:17Z" ou "2026-07-10") en
 * "10 juillet 2026". Si la date complete ne se lit pas, seule la partie
 * "yyyy-MM-dd" est essayee ; en cas d'echec, renvoie les 10 premiers
 * caracteres tels quels.
 */
fun formatExpiryDate(isoDate: String): String = runCatching {
    // The output pattern writes the day without a leading zero and the full French month name, for
    // example '5 mars 2026'.
    val output = SimpleDateFormat("d MMMM yyyy", Locale.FRANCE)
    // A string longer than 10 characters is taken to carry a time part. Exactly 10 characters,
    // such as '2026-07-10', skips straight to the date-only parse.
    if (isoDate.length > 10) {
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // A parse failure here falls through to the date-only retry below. For example,
        // "2026-07-10 23:30" (space instead of T) gives "10 juillet 2026". Only the first 19
        // characters are read, so fractions and any offset are dropped and the time is taken as UTC.
        val date = runCatching { input.parse(isoDate.take(19)) }.getOrNull()
        // The output formatter keeps the device's default time zone, so a late UTC time can move
        // to the next day: '2026-07-10T23:30:17Z' shows as '11 juillet 2026' on a device at UTC+1.
        if (date != null) return@runCatching output.format(date)
    }
    // The date-only parser and the output both use the default zone, so the written calendar day
    // is kept. Leniency is left at its default, so an out-of-range value such as '2026-13-01'
    // rolls over to '1 janvier 2027' instead of failing.
    val input = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
    // A thrown ParseException is caught by the outer runCatching, and a null parse result returns
    // null from it. Both end in the fallback of the first 10 characters, so 'inconnu' comes back
    // unchanged and a longer unreadable string is cut to 10.
    val date = input.parse(isoDate.take(10)) ?: return@runCatching null
    output.format(date)
}.getOrNull() ?: isoDate.take(10)

/**
 * Called from the copy button with the code as stored, not the uppercased display text.
 */
private fun copyToClipboard(context: Context, code: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is the clip's user-visible label, not its content; only the code is
    // pasted.
    clipboard.setPrimaryClip(ClipData.newPlainText("Code partenaire Drasaren", code))
    // The toast uses the same context passed in from the composition, so it appears over the
    // current screen.
    Toast.makeText(context, "Code copié", Toast.LENGTH_SHORT).show()
}
