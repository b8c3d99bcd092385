/*
 * Gives every item the same null content type, ignoring the item.
 */
package com.drasaren.app.presentation.screens.player

internal object SimilarTabDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
