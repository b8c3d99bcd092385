/*
 * Turns a list index into the key the selector gives for that item.
 */
package com.drasaren.app.presentation.screens.player

internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
