/*
 * Orders by rating, highest first: comparing items rated 7 and 9 gives a positive result, so 9
 * sorts first.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.MediaItem

internal class RatingDescendingComparator<T> : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int = compareValues(b.rating, a.rating)
}
