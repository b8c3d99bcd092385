/*
 * Keeps the active profile's favorites, watch history, playback progress and comments in step with
 * the remote API, and turns favorite rows into full media items through the catalog. Favorites are
 * held in two state flows: a set of type-id keys for quick lookups and a list of resolved items
 * for display. refreshFavoriteKeys and favorites rebuild them from the server, while
 * toggleFavorite changes them at once and rolls back if the request fails. History is cached per
 * profile as a fallback, and progress is written locally before it is sent to the server.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.core.AppConfig
import com.drasaren.app.data.local.PlaybackProgressStore
import com.drasaren.app.data.local.SavedProgress
import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.data.remote.drasaren.CommentBody
import com.drasaren.app.data.remote.drasaren.FavoriteBody
import com.drasaren.app.data.remote.drasaren.HistoryBody
import com.drasaren.app.domain.model.Comment
import com.drasaren.app.domain.model.HistoryItem
import com.drasaren.app.domain.model.MediaItem
import com.drasaren.app.domain.model.MediaType
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import javax.inject.Inject
import javax.inject.Singleton

/** Favoris, historique et reprise de lecture, synchronisés sur le profil actif. */
@Singleton
class LibraryRepository @Inject constructor(
    private val api: DrasarenApi,
    internal val catalog: CatalogRepository,
    private val sessionStore: SessionStore,
    private val progressStore: PlaybackProgressStore,
) {
    // The last history loaded, with the profile it belongs to.
    @Volatile
    private var cachedHistory: Pair<String, List<HistoryItem>>? = null

    /**
     * Each key is the media type's value, a dash, then the id as text, as built by key(); both
     * flows start empty until favorites are loaded.
     */
    private val _favoriteKeys = MutableStateFlow<Set<String>>(emptySet())
    private val _favoriteItems = MutableStateFlow<List<MediaItem>>(emptyList())
    val favoriteKeys = _favoriteKeys.asStateFlow()
    val favoriteItems = _favoriteItems.asStateFlow()

    /**
     * Reads only the in-memory key set, so this is false for every item until refreshFavoriteKeys
     * or favorites has loaded keys.
     */
    fun isFavorite(item: MediaItem) = _favoriteKeys.value.contains(key(item.mediaType, item.id.toString()))

    suspend fun refreshFavoriteKeys() {
        val profileId = sessionStore.activeProfileId() ?: return
        // If the request fails, the existing keys are kept rather than cleared; rows without a
        // mediaId are dropped.
        runCatching { api.favorites(profileId) }.getOrNull()?.let { rows ->
            _favoriteKeys.value = rows.mapNotNull { row -> row.mediaId?.let { key(MediaType.from(row.mediaType), it) } }.toSet()
        }
    }

    suspend fun favorites(): Result<List<MediaItem>> = runCatching {
        val profileId = sessionStore.activeProfileId() ?: return@runCatching emptyList()
        val rows = api.favorites(profileId)
        _favoriteKeys.value = rows.mapNotNull { row -> row.mediaId?.let { key(MediaType.from(row.mediaType), it) } }.toSet()
        // Keys are already replaced at this point, so if a catalog lookup throws, the keys are new
        // while the item list keeps its old value.
        coroutineScope {
            rows.map { row ->
                async {
                    // A row whose id does not parse as an Int gives null and is filtered out, so
                    // the item list can be shorter than the key set.
                    val id = row.mediaId?.toIntOrNull() ?: return@async null
                    catalog.mediaById(id, MediaType.from(row.mediaType))
                }
            }.awaitAll().filterNotNull()
        }.also { _favoriteItems.value = it }
    }

    suspend fun toggleFavorite(item: MediaItem): Boolean {
        // Without an active profile nothing changes, and the current favorite state is returned.
        val profileId = sessionStore.activeProfileId() ?: return isFavorite(item)
        val itemKey = key(item.mediaType, item.id.toString())
        val wasFavorite = itemKey in _favoriteKeys.value
        val previousItems = _favoriteItems.value
        // Mise à jour optimiste, annulée si la requête échoue.
        _favoriteKeys.value = _favoriteKeys.value.let { if (wasFavorite) it - itemKey else it + itemKey }
        // When an item is added, any existing copy is removed first and the item goes to the
        // front, so the list never holds it twice.
        _favoriteItems.value = previousItems.let { current ->
            if (wasFavorite) current.filterNot { it.id == item.id && it.mediaType == item.mediaType }
            else listOf(item) + current.filterNot { it.id == item.id && it.mediaType == item.mediaType }
        }
        val body = FavoriteBody(profileId, item.id.toString(), item.mediaType.value)
        val result = runCatching {
            if (wasFavorite) api.removeFavorite(body) else api.addFavorite(body)
        }
        if (result.isFailure) {
            // The key change is reversed on the current set, not restored from a snapshot, so
            // edits made meanwhile by other calls are kept.
            _favoriteKeys.value = _favoriteKeys.value.let { if (wasFavorite) it + itemKey else it - itemKey }
            _favoriteItems.value = previousItems
            return wasFavorite
        }
        // The return value is the state after the call: true means the item is now a favorite.
        return !wasFavorite
    }

    suspend fun history(): List<HistoryItem> {
        val profileId = sessionStore.activeProfileId() ?: return emptyList()
        // If the request fails, this returns the last list that loaded successfully for this
        // profile, or an empty list if none has.
        val rows = runCatching { api.history(profileId) }.getOrNull()
            ?: return cachedHistory?.takeIf { it.first == profileId }?.second ?: emptyList()
        // Missing progress and duration become 0, and completed is true only when the server sends
        // true.
        return rows.mapNotNull { row ->
            val mediaId = row.mediaId ?: return@mapNotNull null
            HistoryItem(mediaId, MediaType.from(row.mediaType), row.title.orEmpty(),
                AppConfig.poster(row.posterPath), row.progress ?: 0, row.duration ?: 0, row.season, row.episode,
                row.completed == true, row.nextSeason, row.nextEpisode)
        }.also { cachedHistory = profileId to it }
    }

    suspend fun saveProgress(
        mediaId: Int,
        mediaType: MediaType,
        title: String?,
        posterPath: String?,
        progressSeconds: Int,
        durationSeconds: Int,
        season: Int?,
        episode: Int?,
        remote: Boolean = true,
    ) {
        val profileId = sessionStore.activeProfileId() ?: return
        // A duration of zero or less saves nothing, either locally or remotely.
        if (durationSeconds <= 0) return
        // Locally a missing season or episode becomes 1, but the remote body sends them as null.
        progressStore.save(profileId, mediaType.value, mediaId,
            SavedProgress(season ?: 1, episode ?: 1, progressSeconds, durationSeconds, System.currentTimeMillis()))
        if (!remote) return
        // Remote errors are swallowed; the local copy saved above stays the source for resumption.
        runCatching {
            api.saveHistory(HistoryBody(profileId, mediaId.toString(), mediaType.value, title.orEmpty(), posterPath,
                progressSeconds, durationSeconds, season, episode))
        }
    }

    suspend fun localProgress(mediaId: Int, mediaType: MediaType): List<SavedProgress> {
        val profileId = sessionStore.activeProfileId() ?: return emptyList()
        return progressStore.allFor(profileId, mediaType.value, mediaId)
    }

    /**
     * A failed request gives an empty list, which looks the same as having no comments; rows
     * without an id are dropped.
     */
    suspend fun comments(mediaId: Int): List<Comment> = runCatching { api.comments(mediaId.toString()) }.getOrNull()
        .orEmpty().mapNotNull { row ->
            val id = row.id ?: return@mapNotNull null
            Comment(id, row.profileName.orEmpty(), row.profileImage, row.content.orEmpty(), row.createdAt)
        }

    suspend fun postComment(mediaId: Int, mediaType: MediaType, content: String) = runCatching {
        // A missing profile turns into a failed Result through error(), and the post is never
        // sent.
        val profile = sessionStore.currentProfile() ?: error("Aucun profil actif.")
        api.postComment(CommentBody(profile.id, profile.name, profile.imageUrl, mediaId.toString(), mediaType.value, content))
        Unit
    }

    private fun key(type: MediaType, id: String) = "${type.value}-$id"
}
