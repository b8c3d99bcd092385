/*
 * Fetches the day's trending movies as movie items, or an empty list if the request or mapping
 * throws.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

internal suspend fun CatalogRepository.loadTrendingMovies(): List<MediaItem> =
    runCatching { api.trendingMovies("day").toMediaItems(MediaType.MOVIE) }.getOrDefault(emptyList())
