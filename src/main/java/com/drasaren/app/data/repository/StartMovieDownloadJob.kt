/*
 * Downloads one movie for offline viewing, retrying the whole sequence up to three times. Each
 * attempt creates a DOWNLOADING row in Room, saves poster, backdrop and cast images, resolves the
 * chosen source and its subtitles, then downloads the stream while holding a permit from the
 * repository's semaphore. Progress is published through the repository's shared progress map at
 * 0.05, then 0.1, then 1.0. The same entity is copied and upserted at each stage, so later writes
 * keep the paths saved earlier. On success the row becomes COMPLETED and a notification is sent;
 * after the third failure the stored row is marked FAILED.
 */
package com.drasaren.app.data.repository

import android.util.Log
import com.drasaren.app.data.local.entity.DownloadedCastEntity
import com.drasaren.app.data.local.entity.DownloadedMediaEntity
import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.StreamOption
import java.io.File
import kotlinx.coroutines.sync.withPermit

/**
 * Téléchargement d'un film (affiche, bannière, casting, sous-titres puis flux),
 * avec jusqu'à 3 tentatives.
 */
internal class StartMovieDownloadJob(
    private val details: MediaDetails,
    private val repository: DownloadRepository,
    private val key: String,
    private val source: StreamOption?,
) {
    /**
     * Each attempt restarts from the first step, so a retry rewrites the row and saves the images
     * again rather than resuming where the previous attempt stopped.
     */
    suspend fun run() {
        // BLINDAGE D'EXÉCUTION (Aléas réseau et Exceptions)
        val maxAttempts = 3
        for (attempt in 1..maxAttempts) {
            try {
                Log.i("DownloadRepository", "Démarrage téléchargement film : ${details.title} (tentative $attempt)")
                // Builds a new map with this key's entry replaced and assigns it whole, instead of
                // mutating the existing map, so readers of the value always get a complete
                // snapshot.
                repository._downloadProgressMap.value = repository._downloadProgressMap.value + (key to 0.05f)
                repository.startForegroundServiceIfNeeded()

                // Persist dans Room : info du film
                val genresJson = repository.gson.toJson(details.genres)
                // Positional arguments: the row starts with no poster, backdrop or video path,
                // status DOWNLOADING, progress 0.05 and size 0, and is upserted before any file
                // work so the download is visible straight away.
                var entity = DownloadedMediaEntity(
                    details.id, MediaType.MOVIE.value, details.title,
                    details.overview, details.year, details.rating,
                    details.runtimeMinutes, null, null, 1, genresJson,
                    null, "DOWNLOADING", 0.05f, 0L
                )
                repository.downloadDao.upsertMedia(entity)

                // Images HD locales (affiche + bannière)
                val posterLocal = repository.storageManager.saveImageLocally(details.posterUrl, "poster_movie_${details.id}.jpg")
                val backdropLocal = repository.storageManager.saveImageLocally(details.backdropUrl, "backdrop_movie_${details.id}.jpg")

                // Télécharge (max 15) têtes de casting en copie locale
                repository.downloadDao.deleteCastForMedia(details.id, MediaType.MOVIE.value)
                // The cast rows were deleted just above, so a retry does not leave duplicates.
                // Only the first 15 members are kept, and each member's index serves as both its
                // file name suffix and its orderIndex.
                val localCasts = details.cast.take(15).mapIndexed { index, member ->
                    val localProfile = repository.storageManager.saveImageLocally(
                        member.profileUrl,
                        "cast_${details.id}_${index}.jpg"
                    )
                    DownloadedCastEntity(
                        mediaTmdbId = details.id,
                        mediaType = MediaType.MOVIE.value,
                        name = member.name,
                        character = member.character,
                        profileLocalPath = localProfile,
                        orderIndex = index
                    )
                }
                repository.downloadDao.insertCast(localCasts)
                // entity is a var captured by the progress lambda below, so reassigning it here
                // lets progress writes carry the poster and backdrop paths.
                entity = entity.copy(posterLocalPath = posterLocal, backdropLocalPath = backdropLocal, downloadProgress = 0.10f)
                repository.downloadDao.upsertMedia(entity)

                repository._downloadProgressMap.value = repository._downloadProgressMap.value + (key to 0.1f)

                // Source du film : celle choisie dans le sélecteur.
                val (movieSource, movieSubs) = repository.resolveChosenSource(
                    details.id, MediaType.MOVIE, 1, 1, source
                )
                Log.i("DownloadRepository", "Film ${details.title} : source ${movieSource.provider} (${movieSource.format}, ${movieSource.maxQuality}p)")

                // Télécharge l'ensemble des sous-titres en copie locale
                val subDir = repository.storageManager.getSubtitlesFolder(MediaType.MOVIE.value, details.id, 1, 1)
                val localSubs = movieSubs.mapIndexedNotNull { index, track ->
                    val localSubUrl = repository.storageManager.saveSubtitleLocally(track.url, subDir, "sub_$index.vtt")
                    localSubUrl?.let { track.copy(url = "file://$it") }
                }
                // subtitles.json is written only when at least one track was saved, so a movie
                // with no local subtitles has no such file.
                if (localSubs.isNotEmpty()) {
                    File(subDir, "subtitles.json").writeText(repository.gson.toJson(localSubs))
                }

                // Passe à true une fois le flux téléchargé : les rappels de progression tardifs sont ignorés
                var downloadFinished = false
                // withPermit bounds how many streams download at once across jobs. getOrThrow
                // turns a failed Result into an exception, which the catch below handles as a
                // failed attempt.
                val movieResult = repository.streamDownloadSemaphore.withPermit {
                    repository.streamDownloader.downloadStream(
                        streamUrl = movieSource.streamUrl,
                        mediaType = MediaType.MOVIE.value,
                        tmdbId = details.id,
                        season = 1,
                        episode = 1,
                        format = movieSource.format,
                        pauseFlow = repository.pauseFlagFor(key),
                        onProgress = { progress ->
                            // Progress, live stats and the throttled row write; the entity carries
                            // the poster and backdrop paths saved above.
                            repository.recordMovieProgress(progress, downloadFinished, key, entity)
                        }
                    ).getOrThrow()
                }
                downloadFinished = true

                repository._downloadProgressMap.value = repository._downloadProgressMap.value + (key to 1.0f)
                // posterLocalPath and backdropLocalPath are already set on entity from the earlier
                // copy; this copy adds the video path, the final size and the completion time.
                entity = entity.copy(
                    posterLocalPath = posterLocal,
                    backdropLocalPath = backdropLocal,
                    videoLocalPath = movieResult.localFilePath,
                    downloadStatus = "COMPLETED",
                    downloadProgress = 1.0f,
                    totalSizeBytes = movieResult.sizeBytes,
                    downloadedAt = System.currentTimeMillis()
                )
                repository.downloadDao.upsertMedia(entity)
                repository.notifyCompleted(details.title)
                Log.i("DownloadRepository", "Téléchargement film terminé : ${details.title}")
                // Returning here leaves the retry loop, so no further attempt runs after a
                // success.
                return // Succès !
            } catch (ce: java.util.concurrent.CancellationException) {
                throw ce // Ne jamais capturer l'annulation de la coroutine
            } catch (e: Exception) {
                Log.e("DownloadRepository", "Échec téléchargement film ${details.title} (tentative $attempt)", e)
                // On the last attempt the row is reloaded from Room. If no row exists, for example
                // because the first upsert failed, nothing is written.
                if (attempt == maxAttempts) {
                    // On marque définitivement le film comme échoué dans Room si les 3 tentatives ont échoué
                    val currentMedia = repository.downloadDao.getMedia(details.id, MediaType.MOVIE.value)
                    currentMedia?.let {
                        repository.downloadDao.upsertMedia(it.copy(downloadStatus = "FAILED", downloadProgress = 0f))
                    }
                } else {
                    // Attend 2 puis 4 secondes selon le nombre de tentatives réalisées (backoff)
                    kotlinx.coroutines.delay(2000L * attempt)
                }
            }
        }
    }
}
