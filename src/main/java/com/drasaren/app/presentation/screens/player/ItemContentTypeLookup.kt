/*
 * Turns a list index into the content type the selector gives for that item.
 */
package com.drasaren.app.presentation.screens.player

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
