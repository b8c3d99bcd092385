/*
 * Turns an (index, item) key function into an index-only lookup over items.
 */
package com.drasaren.app.tv.home

internal class RowItemKey(val key: (Int, Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(index, item)
    }
}
