/*
 * Runs a paged movie search through the repository's api and maps the results to movie items,
 * skipping requests for TV only.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

private suspend fun CatalogRepository.searchMovies(
    type: MediaType,
    query: String,
    page: Int,
): List<MediaItem> {
    if (type == MediaType.TV) return emptyList()
    // Any thrown error yields an empty list instead.
    return runCatching { api.searchMovies(query, page).toMediaItems(MediaType.MOVIE) }
        .getOrDefault(emptyList())
}
