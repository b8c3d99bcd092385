/*
 * Fetches series whose original language is ko and maps them as TV items; a failed call or mapping
 * returns an empty list.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

suspend fun CatalogRepository.browseKDrama(): List<MediaItem> = runCatching {
    api.discoverSeries(
        discoverParams("with_original_language" to "ko"),
    ).toMediaItems(MediaType.TV)
}.getOrDefault(emptyList())
