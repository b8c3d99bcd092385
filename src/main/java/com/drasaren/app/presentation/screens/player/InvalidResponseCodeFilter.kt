/*
 * A singleton function object, usable wherever an (Any?) -> Boolean is expected.
 */
package com.drasaren.app.presentation.screens.player

import androidx.media3.datasource.HttpDataSource

/** Stable predicate matching [HttpDataSource.InvalidResponseCodeException] instances. */
internal object InvalidResponseCodeFilter : (Any?) -> Boolean {
    /**
     * Null and every other type give false.
     */
    override fun invoke(error: Any?): Boolean = error is HttpDataSource.InvalidResponseCodeException
}
