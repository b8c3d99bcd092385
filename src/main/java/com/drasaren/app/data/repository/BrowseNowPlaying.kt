/*
 * Loads only page 1 of now-playing movies as MOVIE items, and returns an empty list if anything
 * throws.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

suspend fun CatalogRepository.browseNowPlaying(): List<MediaItem> = runCatching {
    api.nowPlayingMovies(1).toMediaItems(MediaType.MOVIE)
}.getOrDefault(emptyList())
