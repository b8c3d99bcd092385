/*
 * Suggests titles from the first history entry: recommendations for that title, otherwise the
 * first page of popular titles. No history or a media id that does not parse as an integer gives
 * an empty list.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.HistoryItem
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

internal suspend fun CatalogRepository.loadSuggestions(history: List<HistoryItem>): List<MediaItem> {
    val head = history.firstOrNull() ?: return emptyList()
    val id = head.mediaId.toIntOrNull() ?: return emptyList()
    val recommended = runCatching {
        api.recommendations(head.mediaType.value, id).toMediaItems(head.mediaType)
    }.getOrDefault(emptyList())
    // A failed request counts as empty, so it also triggers the fallback.
    if (recommended.isNotEmpty()) return recommended

    // No recommendations: fall back to the popular titles of the same media type
    return if (head.mediaType != MediaType.TV) {
        runCatching { api.popularMovies(1).toMediaItems(MediaType.MOVIE) }.getOrDefault(emptyList())
    } else {
        runCatching { api.popularSeries(1).toMediaItems(MediaType.TV) }.getOrDefault(emptyList())
    }
}
