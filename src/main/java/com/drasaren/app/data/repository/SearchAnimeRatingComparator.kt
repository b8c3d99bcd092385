/*
 * Orders media items by rating, highest first.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.domain.model.MediaItem

internal class SearchAnimeRatingComparator : Comparator<MediaItem> {
    override fun compare(o1: MediaItem, o2: MediaItem): Int {
        // Swapped arguments give descending order.
        return compareValues(o2.rating, o1.rating)
    }
}
