/*
 * Fetches the first page of popular series as TV items, or an empty list if the request or mapping
 * throws.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

private suspend fun CatalogRepository.loadPopularSeries(): List<MediaItem> =
    runCatching { api.popularSeries(1).toMediaItems(MediaType.TV) }.getOrDefault(emptyList())
