package com.drasaren.app.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists "where you left off" for movies and TV episodes, keyed by the active profile so
 * profiles never share watch history.
 *
 * A single SharedPreferences file holds one entry per profile/media/episode; [allFor] returns the
 * entries of one title sorted by their last-updated timestamp, newest first.
 */
@Singleton
class PlaybackProgressStore @Inject constructor(@ApplicationContext context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("playback_progress", Context.MODE_PRIVATE)

    fun save(
        profileId: String,
        mediaType: String,
        mediaId: Int,
        progress: SavedProgress
    ) {
        prefs.edit {
            putString(
                key(profileId, mediaType, mediaId, progress.season, progress.episode),
                listOf(
                    progress.positionSeconds,
                    progress.durationSeconds,
                    progress.updatedAtMs
                ).joinToString(separator = "|")
            )
        }
    }

    fun get(
        profileId: String,
        mediaType: String,
        mediaId: Int,
        season: Int,
        episode: Int
    ): SavedProgress? =
        prefs.getString(key(profileId, mediaType, mediaId, season, episode), null)
            ?.let { raw -> parse(season, episode, raw) }

    /** Every saved progress entry for one title (a single movie entry, or several episodes). */
    fun allFor(profileId: String, mediaType: String, mediaId: Int): List<SavedProgress> {
        val prefix = "$profileId|$mediaType|$mediaId|"
        return prefs.all.entries.mapNotNull { (entryKey, value) ->
            if (!entryKey.startsWith(prefix) || value !is String) return@mapNotNull null
            val suffix = entryKey.removePrefix(prefix).split("|")
            val season = suffix.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
            val episode = suffix.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
            parse(season, episode, value)
        }.sortedByDescending { it.updatedAtMs }
    }

    private fun parse(season: Int, episode: Int, raw: String): SavedProgress? {
        val parts = raw.split("|")
        val position = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val duration = parts.getOrNull(1)?.toIntOrNull() ?: return null
        val updatedAt = parts.getOrNull(2)?.toLongOrNull() ?: 0L
        return SavedProgress(
            season = season,
            episode = episode,
            positionSeconds = position,
            durationSeconds = duration,
            updatedAtMs = updatedAt
        )
    }

    private fun key(
        profileId: String,
        mediaType: String,
        mediaId: Int,
        season: Int,
        episode: Int
    ): String = "$profileId|$mediaType|$mediaId|$season|$episode"
}
