/*
 * Describes the whole profiles screen as one immutable snapshot; the profiles view model publishes
 * a new copy for each change.
 */
package com.drasaren.app.presentation.screens.profiles

import com.drasaren.app.data.repository.ProfileRepository
import com.drasaren.app.domain.model.Profile

data class ProfilesUiState(
    val loading: Boolean = true,
    val profiles: List<Profile> = emptyList(),
    val manageMode: Boolean = false,
    val error: String? = null,
    /** Non-null while a profile is being created or edited. */
    val editor: ProfileEditorState? = null,
    /** PIN-locked profile waiting for its code. */
    val pinTarget: Profile? = null,
    val pinInput: String = "",
    val pinError: String? = null,
    /** Non-null triggers the navigation to home. */
    val selectedProfile: Profile? = null,
) {
    /**
     * Computed from the current list on each read: if the limit were five, four profiles would
     * allow one more and five would not.
     */
    val canAddProfile: Boolean
        get() = profiles.size < ProfileRepository.MAX_PROFILES
}
