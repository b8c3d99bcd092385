package com.drasaren.app.tv.home

internal class RowItemContentType(val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still bounds-checks index, but every item gets the same null content type.
        items[index]
        return null
    }
}
