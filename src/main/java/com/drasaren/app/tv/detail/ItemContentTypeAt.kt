package com.drasaren.app.tv.detail

import kotlin.jvm.internal.Lambda

class ItemContentTypeAt(
        private val contentType: (Any?) -> Any?,
        private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {

        /**
         * Maps an index to its item's content type; an index outside the list throws.
         */
        override fun invoke(i: Int): Any? {
            return contentType(items[i])
        }
}
