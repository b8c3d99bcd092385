/*
 * Turns a per-item content-type function into an index-based one by applying it to items[i].
 */
package com.drasaren.app.presentation.screens.offline_detail

class CastContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
