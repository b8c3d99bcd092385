/*
 * Downloads one TV episode with retries and records its state in the local database as it goes.
 * Each pass of run first sets the key to 0.05 in the repository's progress map and makes sure the
 * series row exists. It then saves the still image, writes a DOWNLOADING episode row, resolves a
 * stream source and subtitles, and downloads under the repository's shared semaphore. On success
 * the row becomes COMPLETED, the series size is recomputed and a notification is sent. A failed
 * attempt waits attempt × 2000 ms and retries, and the last failure marks the row FAILED.
 */
package com.drasaren.app.data.repository

import android.util.Log
import com.drasaren.app.data.local.entity.DownloadedEpisodeEntity
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.StreamOption
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Téléchargement d'un épisode unique avec réessai.
 *
 * Backoff linéaire (attente = attempt * 2000 ms) entre les tentatives.
 *
 * Usage :
 *   EpisodeDownloadJob(repository, seriesDetails, seasonNumber, episode, key, source).run(maxAttempts = 3)
 */
internal class EpisodeDownloadJob(
    private val repository: DownloadRepository,
    private val seriesDetails: MediaDetails,
    private val seasonNumber: Int,
    private val episode: EpisodeItem,
    private val key: String,
    private val source: StreamOption?
) {
    /**
     * If maxAttempts is zero or negative the loop body never runs, so nothing is downloaded or
     * written. With the default of 3, the waits are 2000 ms and then 4000 ms before the third and
     * final try.
     */
    suspend fun run(maxAttempts: Int = 3) {
        var attempt = 0
        while (attempt < maxAttempts) {
            attempt++
            try {
                Log.i("DownloadRepository", "Démarrage téléchargement S${seasonNumber}E${episode.episodeNumber} : ${episode.name} (tentative $attempt)")
                // 0.05 matches the downloadProgress stored in the pending row below, so the
                // progress map and the database start at the same value.
                repository._downloadProgressMap.value += key to 0.05f
                repository.startForegroundServiceIfNeeded()
                repository.ensureSeriesMediaEntity(seriesDetails)

                // This is read after ensureSeriesMediaEntity, and the snapshot taken here is
                // reused after the download to update the series total size.
                val localSeriesMedia = repository.downloadDao.getMedia(seriesDetails.id, MediaType.TV.value)
                val localStillPath = repository.storageManager.saveImageLocally(
                    imageUrl = episode.stillUrl,
                    fileName = "still_${seriesDetails.id}_s${seasonNumber}_e${episode.episodeNumber}.jpg"
                )

                val pendingEpisode = DownloadedEpisodeEntity(
                    seriesTmdbId = seriesDetails.id,
                    seasonNumber = seasonNumber,
                    episodeNumber = episode.episodeNumber,
                    name = episode.name,
                    overview = episode.overview,
                    stillLocalPath = localStillPath,
                    videoLocalPath = null,
                    runtimeMinutes = episode.runtime,
                    downloadStatus = "DOWNLOADING",
                    downloadProgress = 0.05f,
                    sizeBytes = 0L
                )
                // Every attempt upserts this row again, which resets it to DOWNLOADING at 0.05
                // before the source is resolved.
                repository.downloadDao.upsertEpisode(pendingEpisode)

                val (chosen, remoteSubtitles) = repository.resolveChosenSource(
                    tmdbId = seriesDetails.id,
                    type = MediaType.TV,
                    season = seasonNumber,
                    episode = episode.episodeNumber,
                    source = source
                )

                Log.i("DownloadRepository", "S${seasonNumber}E${episode.episodeNumber} : source ${chosen.provider} (${chosen.format}, ${chosen.maxQuality}p)")

                // Indexes come from the remote list, so if the second of three tracks fails to
                // save, the files are sub_0.vtt and sub_2.vtt and the failed track is dropped from
                // the list.
                val subFolder = repository.storageManager.getSubtitlesFolder(MediaType.TV.value, seriesDetails.id, seasonNumber, episode.episodeNumber)
                // Les sous-titres sauvegardés localement pointent vers leur fichier local
                val localSubtitles = remoteSubtitles.mapIndexedNotNull { index, track ->
                    repository.storageManager.saveSubtitleLocally(track.url, subFolder, "sub_$index.vtt")
                        ?.let { track.copy(url = "file://$it") }
                }
                // subtitles.json is written only when at least one track was saved locally.
                if (localSubtitles.isNotEmpty()) {
                    File(subFolder, "subtitles.json").writeText(repository.gson.toJson(localSubtitles))
                }

                // Empêche les mises à jour de progression une fois le téléchargement terminé
                var downloadFinished = false
                val semaphore = repository.streamDownloadSemaphore
                // The permit is acquired before the download and released in finally, so a failing
                // or cancelled download still frees its slot for the other downloads that share
                // this semaphore.
                semaphore.acquire()
                val result = try {
                    // getOrThrow turns a failed Result into an exception, which the generic catch
                    // below treats as a failed attempt.
                    repository.streamDownloader.downloadStream(
                        streamUrl = chosen.streamUrl,
                        mediaType = MediaType.TV.value,
                        tmdbId = seriesDetails.id,
                        season = seasonNumber,
                        episode = episode.episodeNumber,
                        format = chosen.format,
                        pauseFlow = repository.pauseFlagFor(key),
                        onProgress = { progress ->
                            // Progress, live stats and the throttled row write.
                            repository.recordEpisodeProgress(progress, downloadFinished, key, pendingEpisode)
                        }
                    ).getOrThrow()
                } finally {
                    semaphore.release()
                }

                // From here on the progress callback receives true, so it can ignore late progress
                // reports.
                downloadFinished = true

                repository._downloadProgressMap.value += key to 1f
                val downloadedEpisode = pendingEpisode.copy(
                    stillLocalPath = localStillPath,
                    videoLocalPath = result.localFilePath,
                    downloadStatus = "COMPLETED",
                    downloadProgress = 1f,
                    sizeBytes = result.sizeBytes,
                    downloadedAt = System.currentTimeMillis()
                )
                repository.downloadDao.upsertEpisode(downloadedEpisode)

                // This sums every stored episode of the series, including the one just upserted,
                // so the media total covers all downloaded sizes; rows still at 0 bytes add
                // nothing.
                val seriesEpisodes = repository.downloadDao.getEpisodesForSeries(seriesDetails.id)
                val totalSeriesSize = seriesEpisodes.sumOf { it.sizeBytes }
                localSeriesMedia?.let {
                    repository.downloadDao.upsertMedia(it.copy(totalSizeBytes = totalSeriesSize))
                }

                repository.notifyCompleted("${seriesDetails.title} · S${seasonNumber}E${episode.episodeNumber}")

                Log.i("DownloadRepository", "Téléchargement épisode terminé : S${seasonNumber}E${episode.episodeNumber}")
                // Returning here ends the retry loop after the first successful attempt.
                return

            } catch (e: CancellationException) {
                // Cancellation is rethrown instead of retried, so cancelling the coroutine stops
                // the job at once.
                throw e
            } catch (e: Exception) {
                Log.e("DownloadRepository", "Échec téléchargement épisode S${seasonNumber}E${episode.episodeNumber} (tentative $attempt)", e)
                if (attempt < maxAttempts) {
                    delay(attempt * 2000L)
                } else {
                    // The row is re-read instead of using pendingEpisode. If the failure happened
                    // before the first upsert there is no row, and nothing is marked.
                    repository.downloadDao.getEpisode(seriesDetails.id, seasonNumber, episode.episodeNumber)?.let {
                        repository.downloadDao.upsertEpisode(it.copy(downloadStatus = "FAILED", downloadProgress = 0f))
                    }
                }
            }
        }
    }
}
