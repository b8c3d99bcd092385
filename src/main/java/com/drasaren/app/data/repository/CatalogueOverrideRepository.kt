package com.drasaren.app.data.repository

import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.domain.model.MediaType
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hides TMDB-matched titles from the catalogue. The hidden (mediaType, tmdbId) set is fetched
 * once per [TTL_MS] and filtered locally.
 */
@Singleton
class CatalogueOverrideRepository @Inject constructor(
    private val api: DrasarenApi,
) {
    @Volatile private var hidden: Set<String> = emptySet()
    @Volatile private var fetchedAt = 0L

    private suspend fun hiddenKeys(): Set<String> {
        val now = System.currentTimeMillis()
        // A fetchedAt of zero means no fetch has succeeded yet. Otherwise the cache lasts 300,000
        // ms.
        if (fetchedAt != 0L && now - fetchedAt < TTL_MS) return hidden
        // On failure fetchedAt is left unchanged, so the previous set is served and the next call
        // retries.
        runCatching { api.hiddenCatalogue() }
            .onSuccess { catalogue ->
                hidden = catalogue.hidden.orEmpty().mapNotNull { dto ->
                    val tmdbId = dto.tmdbId
                    val mediaType = dto.mediaType
                    // Entries missing either field cannot form a key and are dropped.
                    if (tmdbId != null && mediaType != null) key(mediaType, tmdbId) else null
                }.toSet()
                fetchedAt = now
            }
        return hidden
    }

    /** Single-item check rather than list filtering. */
    suspend fun isHidden(id: Int, type: MediaType): Boolean =
        key(type.value, id.toString()) in hiddenKeys()

    /** Keeps only visible items. [idOf]/[typeOf] provide the item's TMDB id + kind. */
    suspend fun <T> filterVisible(
        items: List<T>,
        idOf: (T) -> Int,
        typeOf: (T) -> MediaType,
    ): List<T> {
        if (items.isEmpty()) return items
        val keys = hiddenKeys()
        // With nothing hidden, skip building a key for each item.
        if (keys.isEmpty()) return items
        return items.filter { key(typeOf(it).value, idOf(it).toString()) !in keys }
    }

    /**
     * For example, mediaType "x" and tmdbId "42" give "x-42".
     */
    private fun key(mediaType: String, tmdbId: String): String = "$mediaType-$tmdbId"

    private companion object {
        const val TTL_MS = 5L * 60 * 1000
    }
}
