/*
 * Fetches the movies discovered for one genre and pairs the genre id with up to ten shuffled
 * poster URLs, skipping items without a poster; a failed request gives an empty list.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.data.mapper.toMediaItems
import com.drasaren.app.domain.model.MediaType

private suspend fun CatalogRepository.loadGenrePosters(genre: CatalogGenre): Pair<Int, List<String>> {
    val params = discoverParams("with_genres" to genre.id.toString())
    val items = runCatching { api.discoverMovies(params).toMediaItems(MediaType.MOVIE) }.getOrDefault(emptyList())
    return genre.id to items.mapNotNull { it.posterUrl }.shuffled().take(10)
}
