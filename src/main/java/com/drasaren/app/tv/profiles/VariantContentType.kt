/*
 * Content-type lambda for avatar variants: reads items[index], so a bad index throws, then always
 * returns null.
 */
package com.drasaren.app.tv.profiles

import com.drasaren.app.data.repository.AvatarVariant

internal class VariantContentType(
    private val items: List<AvatarVariant>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
