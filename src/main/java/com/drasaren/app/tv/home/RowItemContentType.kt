package com.drasaren.app.tv.home

internal class RowItemContentType(val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // The lookup still bounds-checks p1, but every item gets the same null content type.
        items[p1]
        return null
    }
}
