/*
 * Fetches series with genre 10766 and maps them as TV items; a failed call or mapping returns an
 * empty list instead of throwing.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType

suspend fun CatalogRepository.browseNovelas(): List<MediaItem> = runCatching {
    api.discoverSeries(
        discoverParams("with_genres" to "10766"),
    ).toMediaItems(MediaType.TV)
}.getOrDefault(emptyList())
