/*
 * Turns a per-item content-type lambda into a lookup by index over a fixed list, and an index
 * outside items throws.
 */
package com.drasaren.app.tv.detail

class ItemContentTypeAt(
        private val contentType: (Any?) -> Any?,
        private val items: List<Any?>
) : (Int) -> Any? {

        override fun invoke(i: Int): Any? {
            return contentType(items[i])
        }
}
