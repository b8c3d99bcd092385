/*
 * Turns an (index, variant) key function into an index-only one by looking the variant up in
 * items.
 */
package com.drasaren.app.tv.profiles

import com.drasaren.app.data.repository.AvatarVariant

internal class VariantKeyFunction(
    private val key: (Int, AvatarVariant) -> Any,
    private val items: List<AvatarVariant>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
