/*
 * Holds the editor's form as an immutable value that the profiles view model replaces through copy
 * on every change.
 */
package com.drasaren.app.presentation.screens.profiles

import com.drasaren.app.data.repository.AvatarVariant
import com.drasaren.app.domain.model.Profile

/**
 * Profile being created ([existing] null) or edited. [avatarUrl] is the image that will be saved:
 * the profile's own until a variant is picked.
 */
data class ProfileEditorState(
    val step: Step = Step.DETAILS,
    val existing: Profile? = null,
    val name: String = "",
    val avatarUrl: String = "",
    val variants: List<AvatarVariant> = emptyList(),
    /** Index into [variants]; -1 keeps [avatarUrl] as it is. */
    val selectedVariant: Int = -1,
    val pin: String = "",
    val error: String? = null,
    val saving: Boolean = false,
) {
    /**
     * The steps run in order: DETAILS asks for the name and avatar, and PIN follows once the name
     * is not blank.
     */
    enum class Step { DETAILS, PIN }
}
