/*
 * Maps an index to a key by applying key to the item at that index.
 */
package com.drasaren.app.presentation.screens.offline_detail

class SeasonKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
