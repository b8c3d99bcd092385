/*
 * Content-type selector that ignores its item and always yields null.
 */
package com.drasaren.app.presentation.screens.player

internal object NullContentTypeSelector : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
