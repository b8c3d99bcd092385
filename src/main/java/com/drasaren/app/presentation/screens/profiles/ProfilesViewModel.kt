/*
 * Drives the profile picker. Its state lives in one MutableStateFlow that is exposed read-only,
 * and every action replaces it with a copy. Loading starts in init. A tap goes to the editor, the
 * PIN prompt or straight to selection, and selection sets selectedProfile so the screen can
 * navigate. Editor actions go through updateEditor, which only touches an open editor, and a
 * successful save or delete closes the editor and reloads the list.
 */
package com.drasaren.app.presentation.screens.profiles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drasaren.app.core.userMessage
import com.drasaren.app.data.repository.AccountRepository
import com.drasaren.app.data.repository.ProfileRepository
import com.drasaren.app.domain.model.Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * "Qui est-ce ?": lists the account's profiles, asks the PIN of a locked one, and creates, edits
 * or deletes profiles in manage mode. Choosing a profile makes it active in the session store.
 */
@HiltViewModel
class ProfilesViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    // Part of the constructor the given factory builds; nothing here reads the account.
    accountRepository: AccountRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProfilesUiState())
    val state: StateFlow<ProfilesUiState> = _state.asStateFlow()

    init {
        load()
    }

    /**
     * On failure the previous profiles stay in place and only error is set; on success error is
     * cleared. loading is never set back to true, so a reload keeps the list on screen.
     */
    private fun load() {
        viewModelScope.launch {
            profileRepository.list()
                .onSuccess { profiles -> _state.update { it.copy(loading = false, profiles = profiles, error = null) } }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, error = e.userMessage("Impossible de charger les profils.")) }
                }
        }
    }

    /** In manage mode a tap edits the profile; otherwise a locked profile asks its PIN first. */
    fun onProfileClicked(profile: Profile) {
        // The order matters: manage mode is checked first, so tapping a locked profile in manage
        // mode opens the editor without asking for its PIN.
        when {
            _state.value.manageMode -> openEditor(profile)
            profile.hasPin -> _state.update { it.copy(pinTarget = profile, pinInput = "", pinError = null) }
            else -> select(profile)
        }
    }

    private fun select(profile: Profile) {
        // State changes only after the repository's select returns, so selectedProfile, and the
        // navigation it triggers, come after the active profile changes; the PIN prompt closes at
        // the same time.
        viewModelScope.launch {
            profileRepository.select(profile)
            _state.update { it.copy(pinTarget = null, pinInput = "", pinError = null, selectedProfile = profile) }
        }
    }

    /** Clearing selectedProfile keeps the navigation from firing a second time. */
    fun onNavigatedToBrowse() {
        _state.update { it.copy(selectedProfile = null) }
    }

    /** Digits only; the fourth digit checks the PIN at once. A wrong PIN clears the boxes. */
    fun onPinChange(value: String) {
        // Without a profile waiting for its PIN, the input is dropped.
        val target = _state.value.pinTarget ?: return
        // With a length of four, the input 12a345 keeps only its digits and becomes 1234.
        val pin = value.filter(Char::isDigit).take(ProfileRepository.PIN_LENGTH)
        _state.update { it.copy(pinInput = pin, pinError = null) }
        if (pin.length < ProfileRepository.PIN_LENGTH) return
        viewModelScope.launch {
            profileRepository.verifyPin(target.id, pin)
                .onSuccess { ok ->
                    if (ok) select(target)
                    else _state.update { it.copy(pinInput = "", pinError = "Code PIN incorrect.") }
                }
                .onFailure { e ->
                    _state.update { it.copy(pinInput = "", pinError = e.userMessage("Vérification impossible. Réessayez.")) }
                }
        }
    }

    fun cancelPin() {
        _state.update { it.copy(pinTarget = null, pinInput = "", pinError = null) }
    }

    fun toggleManageMode() {
        _state.update { it.copy(manageMode = !it.manageMode) }
    }

    /** [profile] null creates a new profile, which starts on the first avatar variant. */
    fun openEditor(profile: Profile?) {
        // A new profile starts with an empty name and the first variant as its avatar, which
        // matches selectedVariant 0; an existing profile keeps its own image and uses -1.
        val name = profile?.name.orEmpty()
        val variants = ProfileRepository.avatarVariants(name)
        _state.update {
            it.copy(
                editor = ProfileEditorState(
                    existing = profile,
                    name = name,
                    avatarUrl = profile?.imageUrl ?: variants.first().url,
                    variants = variants,
                    selectedVariant = if (profile == null) 0 else -1,
                ),
            )
        }
    }

    /** The variants follow the name; a picked variant keeps its position. */
    fun onEditorNameChange(value: String) = updateEditor { editor ->
        val variants = ProfileRepository.avatarVariants(value)
        // getOrNull maps -1 or a stale index to null, which keeps the current avatar. If variant 2
        // was picked, typing rebuilds the list and the avatar becomes the new variant 2.
        editor.copy(
            name = value,
            variants = variants,
            avatarUrl = variants.getOrNull(editor.selectedVariant)?.url ?: editor.avatarUrl,
            error = null,
        )
    }

    fun onEditorVariantSelected(index: Int) = updateEditor { editor ->
        val variant = editor.variants.getOrNull(index) ?: return@updateEditor editor
        editor.copy(selectedVariant = index, avatarUrl = variant.url)
    }

    fun onEditorPinChange(value: String) = updateEditor { editor ->
        editor.copy(pin = value.filter(Char::isDigit).take(ProfileRepository.PIN_LENGTH), error = null)
    }

    /** Name and avatar first, then the optional PIN step. */
    fun onEditorNext() = updateEditor { editor ->
        if (editor.name.isBlank()) editor.copy(error = "Donnez un nom au profil.")
        else editor.copy(step = ProfileEditorState.Step.PIN, error = null)
    }

    /** A PIN of any length other than [ProfileRepository.PIN_LENGTH] is not sent. */
    fun saveEditor() {
        val editor = _state.value.editor ?: return
        // The saving flag makes a second tap during a save do nothing.
        if (editor.saving) return
        updateEditor { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // The editor snapshot read above is what gets sent, so edits made while the save runs
            // are not included.
            val name = editor.name.trim()
            // A partial PIN, such as two digits, becomes null, which is the same as having no PIN.
            val pin = editor.pin.takeIf { it.length == ProfileRepository.PIN_LENGTH }
            // An existing profile is renamed; otherwise a new one is created. map { } drops the
            // created value, so only success or failure matters below.
            val result = editor.existing?.let { profileRepository.rename(it.id, name, editor.avatarUrl, pin) }
                ?: profileRepository.create(name, editor.avatarUrl, pin).map { }
            result
                .onSuccess { closeEditorAndReload() }
                .onFailure { e -> updateEditor { it.copy(saving = false, error = e.userMessage("Enregistrement impossible. Réessayez.")) } }
        }
    }

    fun deleteEditedProfile() {
        // Only an existing profile can be deleted; in creation mode this returns at once.
        val profile = _state.value.editor?.existing ?: return
        updateEditor { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            profileRepository.delete(profile.id)
                .onSuccess { closeEditorAndReload() }
                .onFailure { e -> updateEditor { it.copy(saving = false, error = e.userMessage("Suppression impossible. Réessayez.")) } }
        }
    }

    fun closeEditor() {
        _state.update { it.copy(editor = null) }
    }

    private fun closeEditorAndReload() {
        // The editor closes before the reload, so the list reappears at once and is refreshed when
        // load completes.
        _state.update { it.copy(editor = null) }
        load()
    }

    private inline fun updateEditor(change: (ProfileEditorState) -> ProfileEditorState) {
        // With no editor open the state is returned unchanged, so a save or delete result that
        // arrives after closeEditor cannot reopen the editor.
        _state.update { state -> state.editor?.let { state.copy(editor = change(it)) } ?: state }
    }
}
