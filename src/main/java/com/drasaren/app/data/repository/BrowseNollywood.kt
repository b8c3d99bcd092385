/*
 * Fetches movies with origin country NG and maps them as MOVIE items; any exception during the
 * call or mapping returns an empty list.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

suspend fun CatalogRepository.browseNollywood(): List<MediaItem> = runCatching {
    api.discoverMovies(
        discoverParams("with_origin_country" to "NG"),
    ).toMediaItems(MediaType.MOVIE)
}.getOrDefault(emptyList())
