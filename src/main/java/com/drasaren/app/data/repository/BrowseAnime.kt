/*
 * Fetches series with genre 16 and original language ja, maps them as TV items, and returns an
 * empty list if anything throws.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

suspend fun CatalogRepository.browseAnime(): List<MediaItem> = runCatching {
    api.discoverSeries(
        discoverParams("with_genres" to "16", "with_original_language" to "ja"),
    ).toMediaItems(MediaType.TV)
}.getOrDefault(emptyList())
