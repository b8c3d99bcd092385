/*
 * Provides one shared, stateless function object whose result never depends on its argument.
 */
package com.drasaren.app.presentation.screens.player

/**
 * Ignores its argument and always returns null, for any input.
 */
internal object DetailsTabNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
