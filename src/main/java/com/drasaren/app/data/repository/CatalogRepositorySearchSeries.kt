/*
 * Runs a paged series search through the repository's api and maps the results to TV items,
 * skipping requests for movies only.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

private suspend fun CatalogRepository.searchSeries(
    type: MediaType,
    query: String,
    page: Int,
): List<MediaItem> {
    if (type == MediaType.MOVIE) return emptyList()
    // Any thrown error yields an empty list instead.
    return runCatching { api.searchSeries(query, page).toMediaItems(MediaType.TV) }
        .getOrDefault(emptyList())
}
