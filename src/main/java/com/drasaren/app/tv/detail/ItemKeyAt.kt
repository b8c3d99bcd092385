/*
 * Turns a per-item key lambda into a lookup by index over a fixed list, and an out-of-range index
 * throws.
 */
package com.drasaren.app.tv.detail

class ItemKeyAt(
        private val key: (Any?) -> Any?,
        private val items: List<Any?>
) : (Int) -> Any? {

        override fun invoke(i: Int): Any? {
            return key(items[i])
        }
}
