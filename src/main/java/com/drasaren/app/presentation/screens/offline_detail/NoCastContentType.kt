/*
 * Content-type lambda that returns null for any item.
 */
package com.drasaren.app.presentation.screens.offline_detail

/**
 * Ignores its argument and returns null for every item.
 */
object NoCastContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
