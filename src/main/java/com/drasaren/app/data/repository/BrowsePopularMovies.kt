/*
 * Loads only page 1 of popular movies as MOVIE items; a failure gives an empty list rather than an
 * exception.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

suspend fun CatalogRepository.browsePopularMovies(): List<MediaItem> = runCatching {
    api.popularMovies(1).toMediaItems(MediaType.MOVIE)
}.getOrDefault(emptyList())
