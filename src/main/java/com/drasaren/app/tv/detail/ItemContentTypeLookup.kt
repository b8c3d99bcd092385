/*
 * Turns a list index into that item's content type via contentType.
 */
package com.drasaren.app.tv.detail

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
