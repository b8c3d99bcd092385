package com.drasaren.app.tv.home

internal class RowItemKey(val key: (Int, Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // An index outside items throws here; key receives both index and item.
        val item = items[p1]
        return key(p1, item)
    }
}
