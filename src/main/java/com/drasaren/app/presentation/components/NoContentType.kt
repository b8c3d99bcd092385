/*
 * Content-type function that returns null for every item.
 */
package com.drasaren.app.presentation.components

import com.drasaren.app.domain.model.MediaItem

internal object NoContentType : (MediaItem) -> Any? {
    override fun invoke(item: MediaItem): Any? = null
}
