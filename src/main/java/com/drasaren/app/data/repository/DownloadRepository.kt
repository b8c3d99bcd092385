package com.drasaren.app.data.repository

import com.drasaren.app.data.local.dao.DownloadDao
import com.drasaren.app.data.local.entity.DownloadedEpisodeEntity
import com.drasaren.app.data.local.entity.DownloadedMediaEntity
import com.drasaren.app.data.local.storage.DownloadProgress
import com.drasaren.app.domain.model.SubtitleTrack
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlin.jvm.internal.Ref

class DownloadRepository @Inject constructor() {
    /**
     * Subclassing TypeToken keeps the element type of the list at runtime, which Gson needs to
     * deserialize generic lists.
     */
    private class GenresTypeToken : TypeToken<List<String>>()
    private class SubtitleTrackListTypeToken : TypeToken<List<SubtitleTrack>>()

    suspend fun recordEpisodeProgress(
        progress: DownloadProgress,
        streamFinished: Ref.BooleanRef,
        key: String,
        entity: DownloadedEpisodeEntity,
    ) {
        /**
         * Once the stream is marked finished, late progress callbacks are dropped so they cannot
         * write DOWNLOADING back over the row.
         */
        if (streamFinished.element) {
            return
        }
        // Maps stream progress into the 10%–100% range of the overall download.
        val videoFraction = progress.progress * 0.9f + 0.1f
        /**
         * Example: stream at 0.5 gives 0.5 * 0.9 + 0.1 = 0.55. The row is written only when
         * recordProgress returns true.
         */
        if (recordProgress(key, videoFraction, progress)) {
            downloadDao.upsertEpisode(
                entity.copy(
                    downloadStatus = "DOWNLOADING",
                    downloadProgress = videoFraction,
                    downloadedBytes = progress.bytesDownloaded,
                )
            )
        }
    }

    suspend fun recordMovieProgress(
        progress: DownloadProgress,
        streamFinished: Ref.BooleanRef,
        key: String,
        entity: Ref.ObjectRef<DownloadedMediaEntity>,
    ) {
        if (streamFinished.element) {
            return
        }
        // Maps stream progress into the 10%–100% range of the overall download.
        val videoFraction = progress.progress * 0.9f + 0.1f
        // The entity is read through the ref at call time, so the copy is made from whatever
        // entity it currently holds.
        if (recordProgress(key, videoFraction, progress)) {
            downloadDao.upsertMedia(
                entity.element.copy(
                    downloadStatus = "DOWNLOADING",
                    downloadProgress = videoFraction,
                    downloadedBytes = progress.bytesDownloaded,
                )
            )
        }
    }

    @Inject
    lateinit var downloadDao: DownloadDao

    suspend fun cancelActiveDownload(key: String) {
        // The movie pattern is tried first. A key matching neither pattern does nothing.
        val movie = MOVIE_KEY_REGEX.find(key)
        if (movie != null) {
            deleteMovie(movie.groupValues.get(1).toInt())
            return
        }
        val episode = EPISODE_KEY_REGEX.find(key)
        if (episode != null) {
            deleteEpisode(
                episode.groupValues.get(1).toInt(),
                episode.groupValues.get(2).toInt(),
                episode.groupValues.get(3).toInt(),
            )
        }
    }
}
