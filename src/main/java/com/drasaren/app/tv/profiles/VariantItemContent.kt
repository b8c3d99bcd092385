/*
 * Draws the avatar variant at index as a TvAvatarChoice, selected when index equals
 * state.selectedVariant; a click reports the index, not the variant, to onVariantSelected, and an
 * out-of-range index throws.
 */
package com.drasaren.app.tv.profiles

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drasaren.app.data.repository.AvatarVariant
import com.drasaren.app.presentation.screens.profiles.ProfileEditorState

@Composable
internal fun LazyItemScope.VariantItemContent(
    items: List<AvatarVariant>,
    state: ProfileEditorState,
    onVariantSelected: (Int) -> Unit,
    index: Int,
) {
    val variant: AvatarVariant = items[index]
    TvAvatarChoice(
        url = variant.url,
        selected = index == state.selectedVariant,
        onClick = { onVariantSelected(index) },
    )
}
