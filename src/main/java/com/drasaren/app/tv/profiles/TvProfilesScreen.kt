/*
 * Renders the TV profile gate from ProfilesViewModel's state and shows one of four views: a
 * spinner while loading, the profile editor, a PIN keypad for a locked profile, or the chooser row
 * of tiles. Every user action is forwarded to the view model through method references. The
 * composables keep only local focus, animation and delete-confirmation state, so what appears is
 * decided by the view model. Leaving the screen is driven by state: once a selected profile
 * appears, the view model is notified and the caller's navigation callback runs. Tiles and avatar
 * choices share one pattern, where an interaction source's focus drives scale and border.
 */
package com.drasaren.app.tv.profiles

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.drasaren.app.data.repository.ProfileRepository
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.components.DrasarenLogo
import com.drasaren.app.presentation.screens.profiles.ProfileEditorState
import com.drasaren.app.presentation.screens.profiles.ProfilesViewModel
import com.drasaren.app.presentation.theme.DrasarenColors
import com.drasaren.app.tv.components.TvButton
import com.drasaren.app.tv.components.TvDigitsField
import com.drasaren.app.tv.components.TvTextField
import kotlinx.coroutines.delay

/**
 * "Who is watching?" — selecting a profile enters the app. Profiles can also be
 * added, edited or deleted here, and a PIN-locked profile asks for its code first.
 */
@Composable
fun TvProfilesScreen(
    onProfileSelected: () -> Unit,
    model: ProfilesViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection stops gathering updates while the screen's lifecycle is below
    // STARTED and resumes with the latest state.
    val state by model.state.collectAsStateWithLifecycle()

    // Reruns on each change of selectedProfile, and only a non-null value starts the hand-off. The
    // view model is told before the caller's callback runs, so its own handling happens ahead of
    // the navigation.
    LaunchedEffect(state.selectedProfile) {
        if (state.selectedProfile != null) {
            model.onNavigatedToBrowse()
            onProfileSelected()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DrasarenColors.background),
        contentAlignment = Alignment.Center,
    ) {
        // Copied into locals because `state` is a delegated property, and Kotlin will not
        // smart-cast `state.editor` or `state.pinTarget` to non-null across the `when` branches.
        val editorState = state.editor
        val pinTarget = state.pinTarget
        // Branch order is the priority. Loading hides everything else, and an open editor wins
        // over a pending PIN target, so with both set the editor shows.
        when {
            state.loading -> CircularProgressIndicator(
                color = DrasarenColors.brandRed,
            )

            // Adding or editing a profile: the editor steps.
            editorState != null -> TvProfileEditor(
                state = editorState,
                onNameChange = model::onEditorNameChange,
                onVariantSelected = model::onEditorVariantSelected,
                onPinChange = model::onEditorPinChange,
                onNext = model::onEditorNext,
                onSave = model::saveEditor,
                onDelete = model::deleteEditedProfile,
                onCancel = model::closeEditor,
            )

            // Entering a PIN-locked profile: the keypad replaces the chooser.
            pinTarget != null -> TvPinPrompt(
                profile = pinTarget,
                pin = state.pinInput,
                error = state.pinError,
                onPinChange = model::onPinChange,
                onCancel = model::cancelPin,
            )

            else -> TvProfileChooser(
                profiles = state.profiles,
                manageMode = state.manageMode,
                canAdd = state.canAddProfile,
                error = state.error,
                onProfileClick = model::onProfileClicked,
                onAddClick = { model.openEditor(null) },
                onToggleManage = model::toggleManageMode,
            )
        }
    }
}

/**
 * Lays out the logo, a title, one tile per profile plus an optional add tile, an error line and a
 * button that toggles manage mode. Every profile click goes to onProfileClick in both modes, so
 * the view model decides whether a click selects or edits. Manage mode only changes how tiles look
 * and hides the add tile.
 */
@Composable
private fun TvProfileChooser(
    profiles: List<Profile>,
    manageMode: Boolean,
    canAdd: Boolean,
    error: String?,
    onProfileClick: (Profile) -> Unit,
    onAddClick: () -> Unit,
    onToggleManage: () -> Unit,
) {
    // Remembered so the same requester survives recomposition. It is attached only to the tile at
    // index 0.
    val firstFocus = remember { FocusRequester() }

    // Autofocus the first profile tile once there are profiles to show.
    LaunchedEffect(profiles.isNotEmpty()) {
        // Keyed on the boolean rather than the list, so it fires when the list goes from empty to
        // non-empty, not on every list change. runCatching absorbs the exception Compose throws if
        // the requester is not attached to a node yet.
        if (profiles.isNotEmpty()) runCatching { firstFocus.requestFocus() }
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        DrasarenLogo()
        Spacer(Modifier.height(26.dp))
        Text(
            text = if (manageMode) "Gérer les profils" else "Qui regarde ?",
            color = Color.White,
            fontSize = 36.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(34.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(30.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A plain Row composes every tile at once. Only the first tile carries the focus
            // requester.
            profiles.forEachIndexed { index, profile ->
                TvProfileTile(
                    name = profile.name,
                    imageUrl = profile.imageUrl,
                    locked = profile.hasPin && !manageMode,
                    editing = manageMode,
                    onClick = { onProfileClick(profile) },
                    modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                )
            }
            // The add tile appears only when the view model allows another profile and manage mode
            // is off.
            if (canAdd && !manageMode) {
                TvProfileTile(
                    name = "Ajouter",
                    imageUrl = null,
                    locked = false,
                    editing = false,
                    onClick = onAddClick,
                    isAdd = true,
                )
            }
        }

        if (error != null) {
            Spacer(Modifier.height(20.dp))
            Text(text = error, color = DrasarenColors.brandRed, fontSize = 16.sp, textAlign = TextAlign.Center)
        }

        Spacer(Modifier.height(40.dp))
        // Label and autoFocus flip with manageMode: autoFocus is passed true only while managing,
        // where the button reads "Terminé".
        TvButton(
            text = if (manageMode) "Terminé" else "Gérer les profils",
            onClick = onToggleManage,
            autoFocus = manageMode,
        )
    }
}

/**
 * Draws one 150 dp tile. The caller's modifier comes first in the chain, so a focusRequester
 * passed in sits ahead of the focus target that clickable adds. indication = null removes the
 * default press feedback, leaving scale, border ring and label style as the only focus cues.
 */
@Composable
private fun TvProfileTile(
    name: String,
    imageUrl: String?,
    locked: Boolean,
    editing: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isAdd: Boolean = false,
) {
    // The same interaction source is handed to clickable below, so the focus state collected here
    // tracks this tile's own focus.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Animates between 1.0 and 1.10. Scale is a graphics-layer change, so the focused tile grows
    // visually without pushing its neighbours in the Row.
    val scale by animateFloatAsState(if (focused) 1.10f else 1f, label = "profileScale")

    // Each tile is a single focusable, clickable target; focus drives the
    // scale-up and the white ring.
    Column(
        modifier = modifier
            .width(150.dp)
            .scale(scale)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The border is 0 dp and transparent when unfocused and 4 dp white when focused. It uses
        // the same 12 dp corner radius as the clip so the ring follows the rounded art.
        Box(
            modifier = Modifier
                .size(130.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (isAdd) DrasarenColors.addProfileBg else DrasarenColors.surface)
                .border(
                    width = if (focused) 4.dp else 0.dp,
                    color = if (focused) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(12.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The add tile shows only a plus icon, and imageUrl is not used for it.
            if (isAdd) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = "Ajouter",
                    tint = DrasarenColors.textMuted,
                    modifier = Modifier.size(52.dp),
                )
            } else {
                // Art is cropped to fill the 130 dp square. The profile name doubles as its
                // accessibility description.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
                // Manage mode: a pencil overlay over the art.
                if (editing) {
                    // Editing is checked before locked, so the pencil overlay replaces the lock
                    // badge. The chooser already passes locked = false in manage mode.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Edit,
                            contentDescription = "Modifier",
                            tint = Color.White,
                            modifier = Modifier.size(34.dp),
                        )
                    }
                } else if (locked) {
                    // A 28 dp badge with a 14 dp corner radius is a circle, pinned to the
                    // bottom-end corner with 8 dp inset.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(8.dp)
                            .size(28.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color.Black.copy(alpha = 0.65f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = "Profil verrouillé",
                            tint = Color.White,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The label brightens and gets heavier when focused. maxLines = 1 cuts a long name at the
        // tile's width.
        Text(
            text = name,
            color = if (focused) Color.White else DrasarenColors.textMuted,
            fontSize = 18.sp,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
        )
    }
}

/**
 * Center-screen PIN entry shown when picking a PIN-locked profile.
 */
@Composable
private fun TvPinPrompt(
    profile: Profile,
    pin: String,
    error: String?,
    onPinChange: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // The requester is attached to the digits field below. The keyboard controller may be null,
    // hence the safe call in the effect.
    val fieldFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Drop focus into the PIN field and request the IME so the digits can be
    // typed with the remote's number pad.
    LaunchedEffect(Unit) {
        // Runs once each time the prompt enters composition. After a 150 ms pause, focus is
        // requested, with runCatching absorbing a failure if the field is not attached, and then
        // the keyboard is shown when a controller exists.
        delay(150)
        runCatching { fieldFocus.requestFocus() }
        keyboard?.show()
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        DrasarenLogo()
        Spacer(Modifier.height(22.dp))
        Text(
            text = "Saisissez votre code PIN",
            color = Color.White,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Le profil de ${profile.name} est verrouillé",
            color = DrasarenColors.textMuted,
            fontSize = 18.sp,
        )

        Spacer(Modifier.height(28.dp))
        // There is no confirm button: every edit goes straight to onPinChange, so any check of the
        // entered code happens there. hasError is true whenever the state carries an error
        // message.
        TvDigitsField(
            value = pin,
            // Profile PINs are exactly 4 digits.
            length = ProfileRepository.PIN_LENGTH,
            onValueChange = onPinChange,
            modifier = Modifier.focusRequester(fieldFocus),
            hasError = error != null,
        )

        Spacer(Modifier.height(12.dp))
        // One text slot serves both purposes: the error in brand red when present, otherwise the
        // muted hint.
        Text(
            text = error ?: "Saisissez le code avec le clavier de la télécommande de votre téléphone ou de la TV.",
            color = if (error != null) DrasarenColors.brandRed else DrasarenColors.textMuted,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(26.dp))
        // Cancel leaves the keypad through cancelPin, and the chooser comes back once the view
        // model clears pinTarget.
        TvButton(text = "Annuler", onClick = onCancel)
    }
}

/**
 * Shows the editor's two steps from state.step: a details step with name and avatar, then a PIN
 * step. The primary button calls onNext on the details step and onSave on the PIN step. The editor
 * itself never switches steps; it redraws when the view model changes state.step.
 */
@Composable
private fun TvProfileEditor(
    state: ProfileEditorState,
    onNameChange: (String) -> Unit,
    onVariantSelected: (Int) -> Unit,
    onPinChange: (String) -> Unit,
    onNext: () -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
) {
    val isPinStep = state.step == ProfileEditorState.Step.PIN
    val fieldFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Deleting takes two presses: the first arms it, the second confirms.
    var confirmingDelete by remember { mutableStateOf(false) }

    // Once the step's field exists, drop focus into it and (PIN step) request
    // the IME so the digits can be typed with the remote's number pad.
    LaunchedEffect(isPinStep) {
        // Keyed on isPinStep, so it reruns on each step change and focuses whichever field that
        // step shows. The keyboard is shown only on the PIN step; the name field relies on OK to
        // open input, as its placeholder says.
        delay(150)
        runCatching { fieldFocus.requestFocus() }
        if (isPinStep) keyboard?.show()
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(760.dp),
    ) {
        Text(
            text = when {
                // The PIN-step title is checked first, so an existing profile on the PIN step
                // still gets the lock question rather than "Modifier le profil".
                isPinStep -> "Verrouiller ce profil ?"
                state.existing != null -> "Modifier le profil"
                else -> "Nouveau profil"
            },
            color = Color.White,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.height(22.dp))

        if (isPinStep) {
            // An empty PIN is valid here and means no lock, matching the "Ignorer" label on the
            // primary button.
            Text(
                text = "Voulez-vous verrouiller le profil de ${state.name} ? Un code PIN à 4 chiffres sera demandé pour y accéder. Laissez vide pour ignorer.",
                color = DrasarenColors.textMuted,
                fontSize = 17.sp,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )
            Spacer(Modifier.height(22.dp))
            // No hasError is passed, so editor errors show only as the red text below.
            TvDigitsField(
                value = state.pin,
                length = ProfileRepository.PIN_LENGTH,
                onValueChange = onPinChange,
                modifier = Modifier.focusRequester(fieldFocus),
            )
        } else {
            // The 760 dp width matches the column, so the field spans the editor's full width.
            TvTextField(
                value = state.name,
                onValueChange = onNameChange,
                placeholder = "Nom du profil (OK pour saisir)",
                modifier = Modifier
                    .width(760.dp)
                    .focusRequester(fieldFocus),
            )

            Spacer(Modifier.height(20.dp))
            // The avatar prompt wording depends on whether an existing profile is being edited.
            Text(
                text = if (state.existing != null) "Choisir un nouvel avatar" else "Choisir un avatar",
                color = DrasarenColors.textMuted,
                fontSize = 16.sp,
            )
            Spacer(Modifier.height(10.dp))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp), // room for the avatar focus ring
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Selection is by position, so `selectedVariant` must index into `variants`. An
                // index outside the list leaves no avatar marked.
                items(state.variants.size, contentType = VariantContentType(state.variants)) { index ->
                    VariantItemContent(state.variants, state, onVariantSelected, index)
                }
            }
        }

        // Copied into a local so the non-null check smart-casts for the Text below.
        val error = state.error
        if (error != null) {
            Spacer(Modifier.height(14.dp))
            Text(text = error, color = DrasarenColors.brandRed, fontSize = 16.sp, textAlign = TextAlign.Center)
        }

        Spacer(Modifier.height(26.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is chosen in order. While saving it shows "Enregistrement…". On the PIN
            // step with 4 digits it shows "Verrouiller", and with fewer, e.g. "12" or empty, it
            // shows "Ignorer". Otherwise it shows "Enregistrer" or "Continuer". Presses are
            // ignored while saving, so save cannot be triggered twice.
            TvButton(
                text = when {
                    state.saving -> "Enregistrement…"
                    isPinStep && state.pin.length == ProfileRepository.PIN_LENGTH -> "Verrouiller"
                    isPinStep -> "Ignorer"
                    state.existing != null -> "Enregistrer"
                    else -> "Continuer"
                },
                onClick = { if (!state.saving) if (isPinStep) onSave() else onNext() },
                autoFocus = true,
            )
            // Cancel is available on both steps and always calls closeEditor.
            TvButton(text = "Annuler", onClick = onCancel)

            // Delete is offered only for an existing profile, and not on the PIN step.
            if (state.existing != null && !isPinStep) {
                // The armed flag lives only while this editor stays composed, so closing and
                // reopening the editor starts unarmed. The confirming button calls onDelete
                // directly.
                if (confirmingDelete) {
                    TvButton(text = "Confirmer la suppression", onClick = onDelete)
                } else {
                    TvButton(text = "Supprimer le profil", onClick = { confirmingDelete = true })
                }
            }
        }
    }
}

/**
 * Draws one 84 dp avatar option, scaled to 1.12 when focused. Focus wins over selection for the
 * border colour: a focused avatar gets a white ring even when selected, and an unfocused selected
 * one gets brand red. Both cases use the same 4 dp width.
 */
@Composable
internal fun TvAvatarChoice(url: String, selected: Boolean, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (focused) 1.12f else 1f, label = "avatarScale")

    Box(
        modifier = Modifier
            .size(84.dp)
            .scale(scale)
            .clip(RoundedCornerShape(12.dp))
            .background(DrasarenColors.surface)
            .border(
                width = if (focused || selected) 4.dp else 0.dp,
                color = when {
                    focused -> Color.White
                    selected -> DrasarenColors.brandRed
                    else -> Color.Transparent
                },
                shape = RoundedCornerShape(12.dp),
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
    ) {
        // The image has a null contentDescription, so it is treated as decorative and
        // accessibility services get no label for the avatar.
        AsyncImage(
            model = url,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
