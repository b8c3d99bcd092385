/*
 * Renders the profile selection flow by reading one state object from the injected view model and
 * showing exactly one view, checked in order: loader, editor, PIN prompt, or the profile chooser.
 * Every user action goes straight to a view model method, and the composables hold only local UI
 * state: the delete-confirmation flag and focus requesters. The editor has two steps, details and
 * then an optional PIN, and both the PIN step and the PIN prompt use PinBoxesInput. That input
 * draws PIN_LENGTH boxes over a transparent text field. Leaving the screen is driven by an effect
 * keyed on the selected profile, not by a direct click handler.
 */
package com.drasaren.app.presentation.screens.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.data.repository.ProfileRepository
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.components.ConfirmActionSheet
import com.drasaren.app.presentation.components.FullScreenLoader
import com.drasaren.app.presentation.theme.DrasarenColors

@Composable
fun ProfilesScreen(
    onProfileSelected: () -> Unit,
    viewModel: ProfilesViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so state updates are only collected while the screen's
    // lifecycle is at least STARTED; each new value recomposes the whole when below.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The effect restarts whenever selectedProfile changes and does nothing while it is null. Once
    // it becomes non-null, the view model is told first and the caller's navigation callback runs
    // second, in that fixed order.
    LaunchedEffect(state.selectedProfile) {
        if (state.selectedProfile != null) {
            viewModel.onNavigatedToBrowse()
            onProfileSelected()
        }
    }

    when {
        // Branch order sets precedence: loading hides everything else even if an editor or PIN
        // target is set, and an open editor wins over a pending PIN prompt.
        state.loading -> FullScreenLoader()

        state.editor != null -> {
            // Each editor callback is a method reference on the view model, so the editor only
            // renders state.editor and reports events; it never mutates the editor state itself.
            ProfileEditor(
                state = state.editor!!,
                onNameChange = viewModel::onEditorNameChange,
                onVariantSelected = viewModel::onEditorVariantSelected,
                onPinChange = viewModel::onEditorPinChange,
                onNext = viewModel::onEditorNext,
                onSave = viewModel::saveEditor,
                onDelete = viewModel::deleteEditedProfile,
                onCancel = viewModel::closeEditor,
            )
        }

        // The PIN prompt gets the current input and error from the screen state, so every
        // keystroke round-trips through onPinChange before the boxes update.
        state.pinTarget != null -> {
            PinPrompt(
                profile = state.pinTarget!!,
                pin = state.pinInput,
                error = state.pinError,
                onPinChange = viewModel::onPinChange,
                onCancel = viewModel::cancelPin,
            )
        }

        else -> {
            // The chooser is the fallback view. Adding passes null to openEditor, and profile
            // clicks go to one handler whether or not manage mode is on.
            ProfileChooser(
                profiles = state.profiles,
                manageMode = state.manageMode,
                canAdd = state.canAddProfile,
                error = state.error,
                onProfileClick = viewModel::onProfileClicked,
                onAddClick = { viewModel.openEditor(null) },
                onToggleManage = viewModel::toggleManageMode,
            )
        }
    }
}

// ── "Qui est-ce ?" chooser ────────────────────────────────────────────────────

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ProfileChooser(
    profiles: List<Profile>,
    manageMode: Boolean,
    canAdd: Boolean,
    error: String?,
    onProfileClick: (Profile) -> Unit,
    onAddClick: () -> Unit,
    onToggleManage: () -> Unit,
) {
    // The full-size Box paints the background and centres the content column when it is shorter
    // than the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DrasarenColors.background),
        contentAlignment = Alignment.Center,
    ) {
        // The column scrolls vertically so a long profile list or the error text is never clipped
        // on small screens.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title and the bottom action both follow manageMode, so one flag switches the
            // chooser between selecting and managing.
            Text(
                text = if (manageMode) "Gérer les profils" else "Qui est-ce ?",
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(40.dp))
            // FlowRow wraps tiles onto new lines. spacedBy with CenterHorizontally both gaps the
            // tiles by 24dp and centres each row, including a partial last row.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Tiles keep the list order, and each click closure captures its own profile.
                // Manage mode only changes how the tile looks, not which callback fires.
                profiles.forEach { profile ->
                    ProfileTile(profile, manageMode, onClick = { onProfileClick(profile) })
                }
                // The add tile appears only when canAdd is true. In manage mode it is still shown
                // but disabled, because enabled is the negation of manageMode.
                if (canAdd) AddProfileTile(!manageMode, onClick = onAddClick)
            }

            // The chooser error text and its spacer are added only when an error string is
            // present, so no gap is left when it is null.
            if (error != null) {
                Spacer(Modifier.height(24.dp))
                Text(
                    text = error,
                    color = DrasarenColors.brandRed,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.height(48.dp))
            // The same toggle callback both enters and leaves manage mode. The highlighted white
            // style marks that manage mode is active.
            OutlinedAction(
                label = if (manageMode) "TERMINÉ" else "GÉRER LES PROFILS",
                highlighted = manageMode,
                onClick = onToggleManage,
            )
        }
    }
}

/**
 * Draws a 104dp avatar tile with the name below. The whole column is clickable, so taps on the
 * name count as taps on the profile.
 */
@Composable
private fun ProfileTile(profile: Profile, manageMode: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(104.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(DrasarenColors.surface),
            contentAlignment = Alignment.TopStart,
        ) {
            // The image is cropped to fill the square. The profile name is its content
            // description, so screen readers announce the avatar by name.
            AsyncImage(
                model = profile.imageUrl,
                contentDescription = profile.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Only one overlay is drawn. Manage mode shows the full dimmed edit overlay, and the
            // lock badge appears only outside manage mode for profiles with hasPin set.
            when {
                manageMode -> Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Edit, contentDescription = "Modifier", modifier = Modifier.size(26.dp), tint = Color.White)
                }
                // align(BottomEnd) overrides the Box's TopStart default for this child only,
                // pinning the lock badge to the bottom-right corner with a 6dp inset.
                profile.hasPin -> Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.6f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Lock, contentDescription = "Profil verrouillé", modifier = Modifier.size(12.dp), tint = Color.White)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = profile.name,
            color = DrasarenColors.textMuted,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * enabled controls both clickability and the 0.4 alpha on the background and label, so a disabled
 * add tile looks faded and ignores taps.
 */
@Composable
private fun AddProfileTile(enabled: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(104.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(DrasarenColors.addProfileBg.copy(alpha = if (enabled) 1f else 0.4f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Add, contentDescription = "Ajouter", modifier = Modifier.size(44.dp), tint = DrasarenColors.textMuted)
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Ajouter",
            color = DrasarenColors.textMuted.copy(alpha = if (enabled) 1f else 0.4f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

// ── PIN prompt (profil protégé) ───────────────────────────────────────────────

@Composable
private fun PinPrompt(
    profile: Profile,
    pin: String,
    error: String?,
    onPinChange: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // The requester is remembered across recompositions. The Unit-keyed effect runs once when the
    // prompt enters composition and moves focus to the hidden PIN field without a tap.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    Box(
        modifier = Modifier.fillMaxSize().background(DrasarenColors.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Saisissez votre code PIN", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text("Le profil de ${profile.name} est verrouillé", color = DrasarenColors.textMuted, fontSize = 14.sp)
            Spacer(Modifier.height(32.dp))

            // Passing the same requester lets a tap on the boxes refocus the hidden field. Any
            // error string turns every box border red.
            PinBoxesInput(pin = pin, onPinChange = onPinChange, hasError = error != null, focusRequester = focus)

            if (error != null) {
                Spacer(Modifier.height(16.dp))
                Text(error, color = DrasarenColors.brandRed, fontSize = 13.sp)
            }
            Spacer(Modifier.height(32.dp))
            // Cancel is the only exit offered here besides entering the right PIN; what cancelPin
            // changes lives in the view model.
            OutlinedAction("ANNULER", highlighted = false, onClick = onCancel)
        }
    }
}

// ── Create / edit editor ──────────────────────────────────────────────────────

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ProfileEditor(
    state: ProfileEditorState,
    onNameChange: (String) -> Unit,
    onVariantSelected: (Int) -> Unit,
    onPinChange: (String) -> Unit,
    onNext: () -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
) {
    // isPinStep decides the title, which body is shown, which callback the main button calls, and
    // the button colours.
    val isPinStep = state.step == ProfileEditorState.Step.PIN
    // The delete confirmation flag lives only in this composable, so it resets to false whenever
    // the editor leaves composition.
    var confirmDelete by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize().background(DrasarenColors.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title checks the PIN step first, so editing an existing profile shows the
            // securing title on its PIN step.
            Text(
                text = when {
                    isPinStep -> "Sécuriser le profil"
                    state.existing != null -> "Modifier le profil"
                    else -> "Ajouter un profil"
                },
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(28.dp))

            // Avatar courant
            Box(
                modifier = Modifier
                    .size(120.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(DrasarenColors.surface),
                contentAlignment = Alignment.TopStart,
            ) {
                // The large preview shows state.avatarUrl, which is separate from the variant
                // thumbnails. Selecting a variant only reports an index, and the preview changes
                // only if the view model updates avatarUrl.
                AsyncImage(
                    model = state.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(Modifier.height(24.dp))

            // Details step: a name field plus the avatar variant picker; the PIN step replaces
            // both.
            if (!isPinStep) {
                // Champ nom
                EditorTextField(
                    value = state.name,
                    onValueChange = onNameChange,
                    placeholder = "Nom du profil",
                    numeric = false,
                    modifier = Modifier.padding(horizontal = 8.dp),
                )
                Spacer(Modifier.height(20.dp))

                Text(
                    text = if (state.existing != null) "OU CHOISIR UN NOUVEL AVATAR :" else "OU CHOISIR UN AVATAR :",
                    color = DrasarenColors.textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.height(12.dp))

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Selection is tracked by list index. A thumbnail gets the white border only
                    // when its index equals selectedVariant, so an out-of-range value highlights
                    // none. A click reports the index, not the variant.
                    state.variants.forEachIndexed { index, variant ->
                        val selected = index == state.selectedVariant
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(DrasarenColors.surface)
                                .border(
                                    width = 2.dp,
                                    color = if (selected) Color.White else Color.Transparent,
                                    shape = RoundedCornerShape(6.dp),
                                )
                                .clickable { onVariantSelected(index) },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            AsyncImage(
                                model = variant.url,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                }
            } else {
                // The PIN step repeats state.name, as kept by the editor state, in its question.
                Text(
                    text = "Voulez-vous verrouiller le profil de ${state.name} ?",
                    color = Color.White,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Un code PIN à 4 chiffres sera demandé pour accéder à ce profil. Laissez vide pour ignorer.",
                    color = DrasarenColors.textMuted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                )
                Spacer(Modifier.height(20.dp))
                // No focus requester is passed, so the default one is used and nothing requests
                // focus automatically here, unlike PinPrompt. hasError is always false on this
                // step.
                PinBoxesInput(pin = state.pin, onPinChange = onPinChange, hasError = false)
            }

            // The editor error appears on both steps, between the step body and the main button.
            state.error?.let {
                Spacer(Modifier.height(16.dp))
                Text(it, color = DrasarenColors.brandRed, fontSize = 13.sp, textAlign = TextAlign.Center)
            }

            Spacer(Modifier.height(28.dp))
            // One button serves both steps: onNext on details, onSave on the PIN step. It is
            // disabled while saving to block repeated submits.
            Button(
                onClick = if (isPinStep) onSave else onNext,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                enabled = !state.saving,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isPinStep) DrasarenColors.brandRed else Color.White,
                    contentColor = if (isPinStep) Color.White else Color.Black,
                ),
            ) {
                if (state.saving) {
                    // While saving, a small spinner replaces the label inside the same button.
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp)
                } else {
                    Text(
                        text = when {
                            // The label is "Verrouiller" only when the PIN length equals
                            // PIN_LENGTH exactly. Any shorter input, empty included, shows
                            // "Ignorer", but the button still calls onSave. With two digits typed,
                            // for example, the label reads "Ignorer" and onSave runs anyway.
                            isPinStep && state.pin.length == ProfileRepository.PIN_LENGTH -> "Verrouiller"
                            isPinStep -> "Ignorer"
                            // On the details step an existing profile reads "Enregistrer" and a
                            // new one "Suivant", yet both labels call onNext.
                            state.existing != null -> "Enregistrer"
                            else -> "Suivant"
                        },
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            Spacer(Modifier.height(12.dp))
            OutlinedAction("ANNULER", highlighted = false, onClick = onCancel)

            // Suppression, via une feuille de confirmation
            if (state.existing != null) {
                Spacer(Modifier.height(20.dp))
                // Tapping delete only raises the local flag. Deletion runs later, after the user
                // confirms in the sheet.
                Row(
                    modifier = Modifier.clickable { confirmDelete = true },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(16.dp), tint = DrasarenColors.brandRed)
                    Spacer(Modifier.width(6.dp))
                    Text("Supprimer le profil", color = DrasarenColors.brandRed, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }

    // The sheet is added after the Box, so it draws over the editor. Confirming clears the flag
    // before calling onDelete, and dismissing only clears it.
    if (confirmDelete) {
        ConfirmActionSheet(
            title = "Supprimer ce profil ?",
            message = "Son historique de visionnage et ses favoris seront définitivement perdus. Cette action est irréversible.",
            confirmLabel = "Oui, supprimer",
            onConfirm = { confirmDelete = false; onDelete() },
            onDismiss = { confirmDelete = false },
        )
    }
}

// ── Inputs ────────────────────────────────────────────────────────────────────

@Composable
private fun PinBoxesInput(
    pin: String,
    onPinChange: (String) -> Unit,
    hasError: Boolean,
    focusRequester: FocusRequester = remember { FocusRequester() },
) {
    // The invisible text field holds the real input, and the boxes Row drawn after it sits on top.
    // The Row's clickable re-requests focus for the hidden field. The Row has no size of its own,
    // so this Box's height comes from the 64dp field and boxes together.
    Box(contentAlignment = Alignment.TopStart) {
        // Champ de saisie invisible, les boîtes en donnent le reflet
        BasicTextField(
            value = pin,
            onValueChange = onPinChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .focusRequester(focusRequester),
            textStyle = TextStyle(color = Color.Transparent),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            cursorBrush = SolidColor(Color.Transparent),
        )
        // Reflet visuel — 4 boîtes
        Row(
            modifier = Modifier.fillMaxWidth().clickable { focusRequester.requestFocus() },
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            // Exactly PIN_LENGTH boxes are drawn. The text field applies no length or digit filter
            // here, and every edit goes unchanged to onPinChange. Characters beyond PIN_LENGTH get
            // no box.
            repeat(ProfileRepository.PIN_LENGTH) { index ->
                Box(
                    modifier = Modifier
                        .width(52.dp)
                        .height(64.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(
                            width = 2.dp,
                            color = when {
                                // Border colour is chosen in priority order. An error reddens
                                // every box. Otherwise the box at index pin.length is white as the
                                // next slot: with "12" typed, the third box is white. Once the PIN
                                // fills all boxes, none is white.
                                hasError -> DrasarenColors.brandRed
                                index == pin.length -> Color.White
                                else -> DrasarenColors.textMuted
                            },
                            shape = RoundedCornerShape(8.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Filled positions show a bullet, so typed digits are never displayed on
                    // screen.
                    if (index < pin.length) {
                        Text("•", color = Color.White, fontSize = 36.sp)
                    }
                }
            }
        }
    }
}

/**
 * Styled single-line field. numeric switches the keyboard to NumberPassword, and the only caller
 * here passes false for the profile name.
 */
@Composable
private fun EditorTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    numeric: Boolean,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFF4B5563))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The decorationBox draws the placeholder under the inner text only while the value is
        // empty, and inner() must still be called so the field itself is laid out.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color.White, fontSize = 15.sp),
            keyboardOptions = KeyboardOptions(keyboardType = if (numeric) KeyboardType.NumberPassword else KeyboardType.Text),
            singleLine = true,
            cursorBrush = SolidColor(Color.White),
            decorationBox = { inner ->
                if (value.isEmpty()) Text(placeholder, color = Color.White.copy(alpha = 0.6f), fontSize = 15.sp)
                inner()
            },
        )
    }
}

/**
 * Text-styled button whose border and text share one colour: white when highlighted, muted
 * otherwise.
 */
@Composable
private fun OutlinedAction(label: String, highlighted: Boolean, onClick: () -> Unit) {
    val color = if (highlighted) Color.White else DrasarenColors.textMuted
    // The border is applied before the padding, so it wraps the padded area. The clickable also
    // comes before the padding, so taps on the padding register too.
    Text(
        text = label,
        modifier = Modifier
            .border(1.dp, color, RoundedCornerShape(2.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 10.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 2.sp,
    )
}
