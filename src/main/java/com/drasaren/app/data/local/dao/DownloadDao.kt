/*
 * Room queries for the three download tables: titles keyed by tmdbId with mediaType, episodes
 * keyed by series id, season and episode number, and cast rows keyed by the title's id and type.
 * Most reads come in pairs that share the same SQL: a Flow that queries again whenever its table
 * changes, and a suspend one-shot for code that needs the value once. Writes are either upserts or
 * whole-key deletes.
 */
package com.drasaren.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.drasaren.app.data.local.entity.DownloadedCastEntity
import com.drasaren.app.data.local.entity.DownloadedEpisodeEntity
import com.drasaren.app.data.local.entity.DownloadedMediaEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {

    // ── Media ───────────────────────────────────────────

    @Query("SELECT * FROM downloaded_movies ORDER BY downloadedAt DESC")
    fun getAllDownloadedMediaFlow(): Flow<List<DownloadedMediaEntity>>

    /**
     * One-shot version of the flow above, newest download first.
     */
    @Query("SELECT * FROM downloaded_movies ORDER BY downloadedAt DESC")
    suspend fun getAllDownloadedMedia(): List<DownloadedMediaEntity>

    /**
     * Matches on both tmdbId and mediaType; returns null when no row matches.
     */
    @Query("SELECT * FROM downloaded_movies WHERE tmdbId = :tmdbId AND mediaType = :mediaType")
    suspend fun getMedia(tmdbId: Int, mediaType: String): DownloadedMediaEntity?

    @Query("SELECT * FROM downloaded_movies WHERE tmdbId = :tmdbId AND mediaType = :mediaType")
    fun getMediaFlow(tmdbId: Int, mediaType: String): Flow<DownloadedMediaEntity?>

    /**
     * Inserts the row, or updates the existing one with the same primary key, so saving a title
     * again updates it instead of failing.
     */
    @Upsert
    suspend fun upsertMedia(media: DownloadedMediaEntity)

    /**
     * This statement removes only the downloaded_movies row.
     */
    @Query("DELETE FROM downloaded_movies WHERE tmdbId = :tmdbId AND mediaType = :mediaType")
    suspend fun deleteMediaById(tmdbId: Int, mediaType: String)

    // ── Episodes ────────────────────────────────────────

    @Query("SELECT * FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId ORDER BY seasonNumber, episodeNumber")
    fun getEpisodesForSeriesFlow(seriesTmdbId: Int): Flow<List<DownloadedEpisodeEntity>>

    /**
     * Sorted by season and then by episode, so season 1 episode 10 comes before season 2 episode
     * 1.
     */
    @Query("SELECT * FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId ORDER BY seasonNumber, episodeNumber")
    suspend fun getEpisodesForSeries(seriesTmdbId: Int): List<DownloadedEpisodeEntity>

    /**
     * Same filter narrowed to one season, ordered by episode number.
     */
    @Query("SELECT * FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId AND seasonNumber = :seasonNumber ORDER BY episodeNumber")
    fun getEpisodesForSeasonFlow(seriesTmdbId: Int, seasonNumber: Int): Flow<List<DownloadedEpisodeEntity>>

    @Query("SELECT * FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId AND seasonNumber = :seasonNumber ORDER BY episodeNumber")
    suspend fun getEpisodesForSeason(seriesTmdbId: Int, seasonNumber: Int): List<DownloadedEpisodeEntity>

    /**
     * Emits null while no row matches, for example before the episode is first saved or after it
     * is deleted.
     */
    @Query("SELECT * FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId AND seasonNumber = :seasonNumber AND episodeNumber = :episodeNumber")
    fun getEpisodeFlow(seriesTmdbId: Int, seasonNumber: Int, episodeNumber: Int): Flow<DownloadedEpisodeEntity?>

    @Query("SELECT * FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId AND seasonNumber = :seasonNumber AND episodeNumber = :episodeNumber")
    suspend fun getEpisode(seriesTmdbId: Int, seasonNumber: Int, episodeNumber: Int): DownloadedEpisodeEntity?

    @Query("SELECT COUNT(*) FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId AND status = 'COMPLETED'")
    fun getCompletedEpisodeCountFlow(seriesTmdbId: Int): Flow<Int>

    /**
     * Adds a new episode row or updates the one with the same primary key.
     */
    @Upsert
    suspend fun upsertEpisode(episode: DownloadedEpisodeEntity)

    @Query("DELETE FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId AND seasonNumber = :seasonNumber AND episodeNumber = :episodeNumber")
    suspend fun deleteEpisode(seriesTmdbId: Int, seasonNumber: Int, episodeNumber: Int)

    /**
     * Removes every episode of the series, whatever its season or status.
     */
    @Query("DELETE FROM downloaded_episodes WHERE seriesTmdbId = :seriesTmdbId")
    suspend fun deleteEpisodesForSeries(seriesTmdbId: Int)

    // ── Cast (shared for movies and series) ─────────────

    @Query("SELECT * FROM downloaded_cast WHERE mediaTmdbId = :mediaTmdbId AND mediaType = :mediaType ORDER BY `order`")
    fun getCastForMediaFlow(mediaTmdbId: Int, mediaType: String): Flow<List<DownloadedCastEntity>>

    /**
     * `order` is back-quoted because ORDER is an SQL keyword, and rows come back in ascending
     * order value.
     */
    @Query("SELECT * FROM downloaded_cast WHERE mediaTmdbId = :mediaTmdbId AND mediaType = :mediaType ORDER BY `order`")
    suspend fun getCastForMedia(mediaTmdbId: Int, mediaType: String): List<DownloadedCastEntity>

    /**
     * REPLACE deletes any row whose key clashes and then inserts the new row, so cast rows from an
     * older list with other keys stay in the table.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCast(cast: List<DownloadedCastEntity>)

    /**
     * Because insertCast only replaces rows whose keys clash, this delete is how rows missing from
     * a new cast list are dropped.
     */
    @Query("DELETE FROM downloaded_cast WHERE mediaTmdbId = :mediaTmdbId AND mediaType = :mediaType")
    suspend fun deleteCastForMedia(mediaTmdbId: Int, mediaType: String)
}
