/*
 * Shows the player settings in a dialog whose content depends on one remembered section value. The
 * main panel lists one summary row per setting, each showing the label of the currently selected
 * choice. Every other panel lists the choices of a single setting. Each row's click is an action
 * object that holds the shared section state, and for choice rows also the caller's callback and
 * the chosen item. The header's back button and the dialog's own dismiss request call the same
 * back action object.
 */
package com.drasaren.app.presentation.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Réglages du lecteur : un menu principal, puis un sous-panneau par section (qualité, audio,
 * sous-titres, vitesse). Un choix ramène au menu ; « retour » depuis le menu ferme le dialogue.
 */
@Composable
internal fun PlayerSettingsDialog(
    data: PlayerSettingsData,
    onSelectQuality: (String) -> Unit,
    onSelectAudio: (String) -> Unit,
    onSelectSubtitle: (String) -> Unit,
    onSelectSpeed: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // This state survives recompositions but not the dialog leaving composition, so each new
    // showing of the dialog starts on MAIN.
    val section = remember { mutableStateOf(SettingsSection.MAIN) }
    // Keyed on onDismiss so that a new dismiss callback from the caller is picked up. The section
    // needs no key because the same state object lives for the whole composition.
    val back = remember(onDismiss) { SectionBackAction(onDismiss, section) }
    // Back presses and taps outside the dialog call the same action object as the header's back
    // button.
    Dialog(onDismissRequest = back) {
        Column(
            Modifier
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(DrasarenColors.surface)
                .padding(vertical = 8.dp),
        ) {
            Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The back button is hidden on MAIN, so there only the dialog's own dismiss
                // request can leave.
                if (section.value != SettingsSection.MAIN) {
                    IconButton(onClick = back, content = ComposableSingletonsPlayerScreen.backIcon)
                }
                Text(
                    section.value.title,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            HorizontalDivider(color = DrasarenColors.border)
            // The height is capped at 360 dp and the content scrolls, so a long choice list
            // scrolls inside the dialog instead of making it taller.
            Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                when (section.value) {
                    SettingsSection.MAIN -> {
                        SettingsRow(SettingsSection.QUALITY.title, data.quality.selectedLabel(), OpenQualityAction(section))
                        SettingsRow(SettingsSection.AUDIO.title, data.audio.selectedLabel(), OpenAudioAction(section))
                        // The subtitles row also appears during a search with no tracks yet. In
                        // that case it shows a placeholder value and gets a no-op click, so an
                        // empty SUBTITLES panel can't be opened from here.
                        if (data.subtitles.isNotEmpty() || data.subtitlesLoading) {
                            SettingsRow(
                                SettingsSection.SUBTITLES.title,
                                if (data.subtitles.isEmpty()) "Recherche…" else data.subtitles.selectedLabel(),
                                if (data.subtitles.isEmpty()) PlayerSettingsDialogNoOp else OpenSubtitlesAction(section),
                            )
                        }
                        SettingsRow(SettingsSection.SPEED.title, data.speed.selectedLabel(), OpenSpeedAction(section))
                    }
                    // The check mark comes from each choice's own selected flag, not from
                    // comparing labels with the summary value.
                    SettingsSection.QUALITY -> data.quality.forEach { ChoiceRow(it, QualityChoiceAction(onSelectQuality, it, section)) }
                    SettingsSection.AUDIO -> data.audio.forEach { ChoiceRow(it, AudioChoiceAction(onSelectAudio, it, section)) }
                    SettingsSection.SUBTITLES -> {
                        data.subtitles.forEach { ChoiceRow(it, SubtitleChoiceAction(onSelectSubtitle, it, section)) }
                        // Tracks already loaded stay selectable while the search goes on, and the
                        // note is shown below them.
                        if (data.subtitlesLoading) {
                            Text(
                                "Recherche d'autres sous-titres…",
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                                color = DrasarenColors.textMuted,
                                fontSize = 13.sp,
                            )
                        }
                    }
                    SettingsSection.SPEED -> data.speed.forEach { ChoiceRow(it, SpeedChoiceAction(onSelectSpeed, it, section)) }
                }
            }
        }
    }
}

/**
 * Returns the label of the first choice flagged as selected, or an empty string when none is
 * flagged or the list is empty. For example, [720p unselected, 1080p selected] gives "1080p".
 */
private fun List<SettingsChoice>.selectedLabel(): String = firstOrNull { it.selected }?.label.orEmpty()

@Composable
private fun SettingsRow(label: String, value: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the label all remaining width, which pushes the current value to the
        // right edge.
        Text(label, modifier = Modifier.weight(1f), color = Color.White, fontSize = 14.sp)
        Text(value, color = DrasarenColors.textMuted, fontSize = 13.sp)
    }
}

@Composable
private fun ChoiceRow(choice: SettingsChoice, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            choice.label,
            modifier = Modifier.weight(1f),
            color = if (choice.selected) Color.White else DrasarenColors.textMuted,
            fontSize = 14.sp,
            fontWeight = if (choice.selected) FontWeight.SemiBold else FontWeight.Normal,
        )
        // The 18 dp spacer takes the same room as the check icon, so labels get the same width
        // whether or not they are selected.
        if (choice.selected) {
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(18.dp), tint = DrasarenColors.brandRed)
        } else {
            Spacer(Modifier.size(18.dp))
        }
    }
}
