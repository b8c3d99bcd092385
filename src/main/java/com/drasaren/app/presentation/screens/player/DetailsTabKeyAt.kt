/*
 * Looks up an item by index and returns the key computed from it.
 */
package com.drasaren.app.presentation.screens.player

/** Extracted LazyListScope.items key lambdas. */
private class DetailsTabKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
