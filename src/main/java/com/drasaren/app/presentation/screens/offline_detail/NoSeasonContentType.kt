/*
 * Content-type lambda returning null whatever item it receives.
 */
package com.drasaren.app.presentation.screens.offline_detail

/**
 * Ignores its argument and returns null for every item.
 */
object NoSeasonContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
