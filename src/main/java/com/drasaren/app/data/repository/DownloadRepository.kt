package com.drasaren.app.data.repository

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.drasaren.app.data.local.dao.DownloadDao
import com.drasaren.app.data.local.entity.DownloadedCastEntity
import com.drasaren.app.data.local.entity.DownloadedEpisodeEntity
import com.drasaren.app.data.local.entity.DownloadedMediaEntity
import com.drasaren.app.data.local.storage.DownloadProgress
import com.drasaren.app.data.local.storage.DownloadStorageManager
import com.drasaren.app.data.local.storage.StreamDownloader
import com.drasaren.app.data.local.storage.StreamSizeEstimator
import com.drasaren.app.domain.model.CastMember
import com.drasaren.app.domain.model.EpisodeItem
import com.drasaren.app.domain.model.MediaDetails
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.SeasonSummary
import com.drasaren.app.domain.model.StreamOption
import com.drasaren.app.domain.model.SubtitleTrack
import com.drasaren.app.download.DownloadForegroundService
import com.drasaren.app.download.DownloadNotificationHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

/**
 * Source de vérité pour les téléchargements offline.
 *
 * Responsabilités :
 *  - orchestrer les téléchargements (films et épisodes TV) ;
 *  - pilotage manuel : pause / reprise / annulation / suppression depuis l'UI ;
 *  - servir l'UI offline (lecture des métadonnées + chemins locaux) ;
 *  - choisir la source à télécharger via [PlaybackRepository] ;
 *  - promouvoir les téléchargements en arrière-plan au moyen d'un
 *    foreground service.
 */
@Singleton
class DownloadRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val downloadDao: DownloadDao,
    internal val storageManager: DownloadStorageManager,
    internal val streamDownloader: StreamDownloader,
    private val playbackRepository: PlaybackRepository,
    private val sizeEstimator: StreamSizeEstimator,
    private val notificationHelper: DownloadNotificationHelper
) {
    /**
     * Subclassing TypeToken keeps the element type of the list at runtime, which Gson needs to
     * deserialize generic lists.
     */
    private class GenresTypeToken : TypeToken<List<String>>()
    private class SubtitleTrackListTypeToken : TypeToken<List<SubtitleTrack>>()

    /**
     * With SupervisorJob, one failing download does not cancel the others launched on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val gson = Gson()

    /** Téléchargements actifs indexés par une clé stable (movie_<id> / tv_<id>_s<s>_e<e>). */
    private val activeJobs = ConcurrentHashMap<String, Job>()

    /**
     * Sérialise la phase de résolution réseau des sources : une résolution à la fois.
     * Le téléchargement lui reste limité à 2 flux via [streamDownloadSemaphore].
     */
    private val streamResolveMutex = Mutex()

    /** Limite les téléchargements de flux à 2 simultanés. */
    internal val streamDownloadSemaphore = Semaphore(2)

    /** Progression + statistiques live (vitesse, octets, total estimé) de chaque téléchargement actif. */
    internal val _downloadProgressMap = MutableStateFlow<Map<String, Float>>(emptyMap())
    val downloadProgressMap: StateFlow<Map<String, Float>> = _downloadProgressMap.asStateFlow()

    private val _downloadStatsMap = MutableStateFlow<Map<String, DownloadStats>>(emptyMap())
    val downloadStatsMap: StateFlow<Map<String, DownloadStats>> = _downloadStatsMap.asStateFlow()

    /** État mutable de suivi de débit par téléchargement (purement interne). */
    private class Tracker(
        var lastTimeMs: Long,
        var lastBytes: Long,
        var speed: Long = 0L,
        var lastDbWriteMs: Long = 0L
    )

    private val trackers = ConcurrentHashMap<String, Tracker>()

    /**
     * Tableau de bord : met a jour la progression ET les statistiques live d'une cle.
     * La vitesse est calculee sur la base du delta reellement recu depuis l'echantillon
     * precedent (>= 1 s), puis lissee (EMA) pour eviter les sauts brusques dans l'UI.
     * Renvoie true si la progression doit etre persistee en base (throttle a 1 Hz).
     */
    private fun recordProgress(key: String, scaledProgress: Float, info: DownloadProgress): Boolean {
        val now = System.currentTimeMillis()
        // The first sample seeds the tracker with the current byte count, so no speed is computed
        // until at least one second later. putIfAbsent keeps a single tracker if two callers race;
        // the loser adopts the winner's instance.
        val tracker = trackers[key] ?: Tracker(lastTimeMs = now, lastBytes = info.bytesDownloaded)
            .let { fresh -> trackers.putIfAbsent(key, fresh) ?: fresh }

        val elapsed = now - tracker.lastTimeMs
        if (elapsed >= 1_000L) {
            // The delta is clamped to zero so that a byte count going backwards never yields a
            // negative speed.
            val deltaBytes = (info.bytesDownloaded - tracker.lastBytes).coerceAtLeast(0L)
            // Bytes per second over the real elapsed time. For example, 3,000,000 bytes in 1,500
            // ms gives 2,000,000 B/s.
            val instantSpeed = deltaBytes * 1_000L / elapsed
            // This is an exponential moving average weighting the old speed 70% and the new sample
            // 30%, in integer arithmetic. For example, old 1000 B/s and instant 2000 B/s give
            // (7000 + 6000) / 10 = 1300 B/s. A speed of exactly 0 is treated as unseeded, so the
            // next sample replaces it instead of being smoothed.
            tracker.speed = if (tracker.speed == 0L) instantSpeed
            else (tracker.speed * 7 + instantSpeed * 3) / 10
            tracker.lastTimeMs = now
            tracker.lastBytes = info.bytesDownloaded
        }

        _downloadProgressMap.value = _downloadProgressMap.value + (key to scaledProgress)
        _downloadStatsMap.value = _downloadStatsMap.value + (key to DownloadStats(
            bytesDownloaded = info.bytesDownloaded,
            estimatedTotalBytes = info.estimatedTotalBytes,
            bytesPerSecond = tracker.speed
        ))

        // Persistence is throttled to at most once per second per key. The first call always
        // returns true because lastDbWriteMs starts at 0.
        val shouldPersist = (now - tracker.lastDbWriteMs) >= 1_000L
        if (shouldPersist) tracker.lastDbWriteMs = now
        return shouldPersist
    }

    /** Retire une cle de la progression, des statistiques et du tracker. */
    private fun clearProgress(key: String) {
        _downloadProgressMap.value = _downloadProgressMap.value - key
        _downloadStatsMap.value = _downloadStatsMap.value - key
        trackers.remove(key)
    }

    suspend fun recordEpisodeProgress(
        progress: DownloadProgress,
        streamFinished: Boolean,
        key: String,
        entity: DownloadedEpisodeEntity,
    ) {
        /**
         * Once the stream is marked finished, late progress callbacks are dropped so they cannot
         * write DOWNLOADING back over the row.
         */
        if (streamFinished) {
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
                    sizeBytes = progress.bytesDownloaded,
                )
            )
        }
    }

    suspend fun recordMovieProgress(
        progress: DownloadProgress,
        streamFinished: Boolean,
        key: String,
        entity: DownloadedMediaEntity,
    ) {
        if (streamFinished) {
            return
        }
        // Maps stream progress into the 10%–100% range of the overall download.
        val videoFraction = progress.progress * 0.9f + 0.1f
        // The caller passes its entity as it stands at call time, so the copy keeps the poster and
        // backdrop paths already saved.
        if (recordProgress(key, videoFraction, progress)) {
            downloadDao.upsertMedia(
                entity.copy(
                    downloadStatus = "DOWNLOADING",
                    downloadProgress = videoFraction,
                    totalSizeBytes = progress.bytesDownloaded,
                )
            )
        }
    }

    /** Drapeaux de pause par clé de téléchargement. */
    private val pauseFlags = ConcurrentHashMap<String, MutableStateFlow<Boolean>>()

    internal fun pauseFlagFor(key: String): MutableStateFlow<Boolean> =
        pauseFlags.getOrPut(key) { MutableStateFlow(false) }

    /** Set exposé pour que l'UI affiche immédiatement l'état « en pause ». */
    private val _pausedKeys = MutableStateFlow<Set<String>>(emptySet())
    val pausedKeys: StateFlow<Set<String>> = _pausedKeys.asStateFlow()

    val allDownloadsFlow: Flow<List<DownloadedMediaEntity>> =
        downloadDao.getAllDownloadedMediaFlow()

    fun getMediaFlow(tmdbId: Int, mediaType: MediaType): Flow<DownloadedMediaEntity?> =
        downloadDao.getMediaFlow(tmdbId, mediaType.value)

    fun getEpisodesForSeriesFlow(seriesTmdbId: Int): Flow<List<DownloadedEpisodeEntity>> =
        downloadDao.getEpisodesForSeriesFlow(seriesTmdbId)

    fun getEpisodeFlow(seriesTmdbId: Int, season: Int, episode: Int): Flow<DownloadedEpisodeEntity?> =
        downloadDao.getEpisodeFlow(seriesTmdbId, season, episode)

    fun getCastFlow(mediaTmdbId: Int, mediaType: MediaType): Flow<List<DownloadedCastEntity>> =
        downloadDao.getCastForMediaFlow(mediaTmdbId, mediaType.value)

    fun isDownloading(key: String): Boolean = activeJobs.containsKey(key)

    /** Au moins un téléchargement est en cours ? */
    fun hasActiveDownloads(): Boolean = activeJobs.isNotEmpty()

    /** Nombre de téléchargements actuellement en cours. */
    fun activeDownloadCount(): Int = activeJobs.size

    /**
     * The formats of these keys must stay in step with MOVIE_KEY_REGEX and EPISODE_KEY_REGEX,
     * which parse them back.
     */
    fun movieKey(tmdbId: Int) = "movie_$tmdbId"
    fun episodeKey(seriesId: Int, season: Int, episode: Int) = "tv_${seriesId}_s${season}_e$episode"

    /**
     * Retourne la clé d'un téléchargement actif pour [seriesTmdbId],
     * ou null si aucun épisode de cette série n'est en train d'être téléchargé.
     */
    fun activeKeyForSeries(seriesTmdbId: Int): String? =
        activeJobs.keys.firstOrNull { it.startsWith("tv_${seriesTmdbId}_s") }

    fun isPaused(key: String): Boolean = pauseFlags[key]?.value == true

    // ═════════════════════════════════════════════════
    // PAUSE / REPRISE / ANNULATION (pilotage manuel)
    // ═════════════════════════════════════════════════

    /**
     * Met un téléchargement en pause.
     * No-op si le téléchargement n'est pas actif.
     */
    fun pauseDownload(key: String) {
        // Pausing or resuming only applies to a running job. The flag is dropped when the job
        // completes.
        if (!activeJobs.containsKey(key)) return
        pauseFlagFor(key).value = true
        _pausedKeys.value = _pausedKeys.value + key
        // The database write is asynchronous. The in-memory flag and pausedKeys change first, so
        // the UI reflects the pause before the row does.
        scope.launch { markStatus(key, "PAUSED") }
    }

    /** Reprend un téléchargement en pause. No-op si le téléchargement n'est pas actif. */
    fun resumeDownload(key: String) {
        if (!activeJobs.containsKey(key)) return
        pauseFlagFor(key).value = false
        _pausedKeys.value = _pausedKeys.value - key
        scope.launch { markStatus(key, "DOWNLOADING") }
    }

    /** Annule un téléchargement en cours. */
    fun cancelActiveDownload(key: String) {
        scope.launch {
            cancelActiveDownloadJob(key)
        }
    }

    private suspend fun cancelActiveDownloadJob(key: String) {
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

    private suspend fun markStatus(key: String, status: String) {
        // The status is recovered by parsing the key back into ids. Keys matching neither pattern
        // are ignored, and a missing row is never created here.
        val movieMatch = MOVIE_KEY_REGEX.find(key)
        if (movieMatch != null) {
            // Keys built by movieKey and episodeKey come from Int values, so toInt cannot overflow
            // for them.
            val tmdbId = movieMatch.groupValues[1].toInt()
            val existing = downloadDao.getMedia(tmdbId, MediaType.MOVIE.value) ?: return
            downloadDao.upsertMedia(existing.copy(downloadStatus = status))
            return
        }

        val episodeMatch = EPISODE_KEY_REGEX.find(key) ?: return
        val seriesTmdbId = episodeMatch.groupValues[1].toInt()
        val season = episodeMatch.groupValues[2].toInt()
        val episodeNumber = episodeMatch.groupValues[3].toInt()
        val existing = downloadDao.getEpisode(seriesTmdbId, season, episodeNumber) ?: return
        downloadDao.upsertEpisode(existing.copy(downloadStatus = status))
    }

    // ═════════════════════════════════════════════════
    // FOREGROUND SERVICE HELPERS
    // ═════════════════════════════════════════════════

    internal fun startForegroundServiceIfNeeded() {
        val intent = Intent(context, DownloadForegroundService::class.java)
        ContextCompat.startForegroundService(context, intent)
    }

    private fun stopForegroundServiceIfIdle() {
        // On ne stoppe le service que si plus aucun téléchargement n'est actif.
        if (activeJobs.isNotEmpty()) return
        val intent = Intent(context, DownloadForegroundService::class.java).apply {
            action = "com.drasaren.app.download.STOP"
        }
        // startService can throw, for example when the app is not allowed to start a service from
        // the background. Any failure is ignored.
        runCatching { context.startService(intent) }
    }

    internal fun notifyCompleted(title: String) {
        val notif = notificationHelper.buildCompletedNotification(title)
        // The notification id is fixed, so each completion notice replaces the previous one.
        notificationHelper.notify(41002, notif)
    }

    // ═════════════════════════════════════════════════
    // SÉLECTION DE LA SOURCE
    // ═════════════════════════════════════════════════

    /**
     * Liste les sources disponibles via le pipeline de lecture et les enrichit
     * avec une taille estimée pour l'UI.
     */
    suspend fun availableSources(
        tmdbId: Int,
        type: MediaType,
        season: Int = 1,
        episode: Int = 1,
        runtimeMinutes: Int? = null
    ): Result<List<StreamOption>> {
        // Resolution failures come back as Result.failure instead of being thrown.
        val resolved = playbackRepository.resolve(tmdbId, type, season, episode, "vf")
            .getOrElse { return Result.failure(it) }
        // Minutes are converted to seconds for the estimator, so 90 minutes becomes 5400 s. A null
        // runtime stays null.
        val withSize = sizeEstimator.withEstimatedSizes(resolved.sources, runtimeMinutes?.let { it * 60L })
        return Result.success(withSize)
    }

    /**
     * Résout la source à télécharger.
     * - [source] fourni (choix de serveur) → on la re-cherche dans la liste fraîche
     *   via `provider`+`format` ;
     * - sinon → source recommandée, ou à défaut la première disponible.
     */
    internal suspend fun resolveChosenSource(
        tmdbId: Int,
        type: MediaType,
        season: Int,
        episode: Int,
        source: StreamOption?
    ): Pair<StreamOption, List<SubtitleTrack>> {
        // Sérialisée (cf. [streamResolveMutex]) : évite les résolutions réseau concurrentes.
        val resolved = streamResolveMutex.withLock {
            // Any resolution failure is thrown into the calling download job. The mutex is
            // released even when this throws.
            playbackRepository.resolve(tmdbId, type, season, episode, "vf").getOrThrow()
        }
        val byChoice = source?.let { chosen ->
            resolved.sources.firstOrNull {
                // The caller's option may be stale, so it is matched again by provider and format
                // only. The first match wins.
                it.provider == chosen.provider && it.format == chosen.format
            }
        }
        if (source != null && byChoice == null) {
            Log.w(
                TAG,
                "Source ${source.provider}/${source.format} indisponible, repli sur la source recommandée"
            )
        }
        // Fallback order is: the chosen source, then the recommended one, then the first listed.
        // An empty list fails the download.
        val option = byChoice
            ?: resolved.sources.firstOrNull { it.recommended }
            ?: resolved.sources.firstOrNull()
            ?: throw IllegalStateException("Aucune source téléchargeable pour ce titre.")
        return option to resolved.subtitles
    }

    // ═════════════════════════════════════════════════
    // TÉLÉCHARGEMENT D'UN FILM
    // ═════════════════════════════════════════════════

    /**
     * Lance le téléchargement d'un film.
     *
     * @param source flux choisi par l'utilisateur ; null = source recommandée.
     */
    fun startMovieDownload(details: MediaDetails, source: StreamOption? = null) {
        val key = movieKey(details.id)
        if (activeJobs[key]?.isActive == true) return

        val job = scope.launch {
            startMovieDownloadJob(details, key, source)
        }
        // The job goes into the map before invokeOnCompletion is registered. If the job has
        // already finished, the handler runs at once, so the entry is still removed. In the
        // reverse order, a job that finished instantly would leave a stale key behind.
        activeJobs[key] = job
        job.invokeOnCompletion {
            activeJobs.remove(key)
            pauseFlags.remove(key)
            _pausedKeys.value = _pausedKeys.value - key
            clearProgress(key)
            stopForegroundServiceIfIdle()
        }
        startForegroundServiceIfNeeded()
    }

    private suspend fun startMovieDownloadJob(details: MediaDetails, key: String, source: StreamOption?) =
        StartMovieDownloadJob(details, this, key, source).run()

    // ═════════════════════════════════════════════════
    // TÉLÉCHARGEMENT D'ÉPISODES TV
    // ═════════════════════════════════════════════════

    internal suspend fun ensureSeriesMediaEntity(seriesDetails: MediaDetails) {
        val existing = downloadDao.getMedia(seriesDetails.id, MediaType.TV.value)
        // When the series row already exists, its metadata, images and cast are left as they are.
        if (existing != null) return
        val posterLocal = storageManager.saveImageLocally(
            imageUrl = seriesDetails.posterUrl,
            fileName = "poster_tv_${seriesDetails.id}.jpg"
        )
        val backdropLocal = storageManager.saveImageLocally(
            imageUrl = seriesDetails.backdropUrl,
            fileName = "backdrop_tv_${seriesDetails.id}.jpg"
        )
        // The series row serves as a container. It is marked COMPLETED with a size of 0, and
        // deleteEpisode recomputes totalSizeBytes from the remaining episodes.
        downloadDao.upsertMedia(
            DownloadedMediaEntity(
                tmdbId = seriesDetails.id,
                mediaType = MediaType.TV.value,
                title = seriesDetails.title,
                overview = seriesDetails.overview,
                year = seriesDetails.year,
                rating = seriesDetails.rating,
                runtimeMinutes = seriesDetails.runtimeMinutes,
                posterLocalPath = posterLocal,
                backdropLocalPath = backdropLocal,
                seasonCount = seriesDetails.seasonCount.coerceAtLeast(1),
                genresJson = gson.toJson(seriesDetails.genres),
                downloadStatus = "COMPLETED",
                downloadProgress = 1f,
                totalSizeBytes = 0L
            )
        )
        // Conserve aussi le cast série (top 15) pour usage offline.
        val castEntities = seriesDetails.cast.take(15).mapIndexed { index, member ->
            val photoLocal = storageManager.saveImageLocally(
                imageUrl = member.profileUrl,
                fileName = "cast_tv_${seriesDetails.id}_$index.jpg"
            )
            DownloadedCastEntity(
                mediaTmdbId = seriesDetails.id,
                mediaType = MediaType.TV.value,
                name = member.name,
                character = member.character,
                profileLocalPath = photoLocal,
                orderIndex = index
            )
        }
        downloadDao.insertCast(castEntities)
    }

    /**
     * Crée les métadonnées de la série si elles manquent, puis les épisodes
     * d'une saison qui ne sont pas encore enregistrés.
     */
    suspend fun registerSeasonEpisodes(
        seriesDetails: MediaDetails,
        seasonNumber: Int,
        allEpisodes: List<EpisodeItem>
    ) {
        ensureSeriesMediaEntity(seriesDetails)

        allEpisodes.forEach { ep ->
            val existing = downloadDao.getEpisode(
                seriesDetails.id, seasonNumber, ep.episodeNumber
            )
            // Only missing episodes are inserted. Existing rows keep their status and progress.
            if (existing == null) {
                downloadDao.upsertEpisode(
                    DownloadedEpisodeEntity(
                        seriesTmdbId = seriesDetails.id,
                        seasonNumber = seasonNumber,
                        episodeNumber = ep.episodeNumber,
                        name = ep.name,
                        overview = ep.overview,
                        null,
                        null,
                        ep.runtime,
                        "NOT_DOWNLOADED",
                        0f,
                        0L
                    )
                )
            }
        }
    }

    /**
     * Lance le téléchargement d'un épisode.
     *
     * @param source flux choisi par l'utilisateur ; null = source recommandée.
     */
    fun startEpisodeDownload(
        seriesDetails: MediaDetails,
        seasonNumber: Int,
        episode: EpisodeItem,
        source: StreamOption? = null
    ) {
        val key = episodeKey(seriesDetails.id, seasonNumber, episode.episodeNumber)
        // A second start for a key whose job is still active is ignored. A finished job has
        // already been removed by its completion handler.
        if (activeJobs[key]?.isActive == true) return

        val job = scope.launch {
            startEpisodeDownloadJob(seasonNumber, episode, key, seriesDetails, source)
        }
        activeJobs[key] = job
        // Every path out of the job (success, failure or cancellation) clears the job entry, the
        // pause state and the progress, then stops the service if nothing else runs. This mirrors
        // the handler in startMovieDownload.
        job.invokeOnCompletion {
            activeJobs.remove(key)
            pauseFlags.remove(key)
            _pausedKeys.value = _pausedKeys.value - key
            clearProgress(key)
            stopForegroundServiceIfIdle()
        }
        startForegroundServiceIfNeeded()
    }

    private suspend fun startEpisodeDownloadJob(
        seasonNumber: Int,
        episode: EpisodeItem,
        key: String,
        seriesDetails: MediaDetails,
        source: StreamOption?
    ) = EpisodeDownloadJob(this, seriesDetails, seasonNumber, episode, key, source).run(maxAttempts = 3)

    // ═════════════════════════════════════════════════
    // SUPPRESSION LOCALE
    // ═════════════════════════════════════════════════

    suspend fun deleteMovie(tmdbId: Int) {
        val key = movieKey(tmdbId)
        // The entry is removed right away so isDownloading turns false without waiting for the
        // cancelled job to finish.
        activeJobs[key]?.cancel()
        activeJobs.remove(key)
        pauseFlags.remove(key)
        _pausedKeys.value = _pausedKeys.value - key
        clearProgress(key)
        stopForegroundServiceIfIdle()
        // Files are deleted before the database rows.
        storageManager.deleteMediaFiles(MediaType.MOVIE.value, tmdbId)
        downloadDao.deleteMediaById(tmdbId, MediaType.MOVIE.value)
        downloadDao.deleteCastForMedia(tmdbId, MediaType.MOVIE.value)
    }

    suspend fun deleteEpisode(seriesTmdbId: Int, season: Int, episode: Int) {
        val key = episodeKey(seriesTmdbId, season, episode)
        activeJobs[key]?.cancel()
        activeJobs.remove(key)
        pauseFlags.remove(key)
        _pausedKeys.value = _pausedKeys.value - key
        clearProgress(key)
        stopForegroundServiceIfIdle()
        storageManager.deleteEpisodeFile(seriesTmdbId, season, episode)
        downloadDao.deleteEpisode(seriesTmdbId, season, episode)

        val remaining = downloadDao.getEpisodesForSeries(seriesTmdbId)
        // Removing the last episode of a series also deletes the series row, its cast and its
        // files.
        if (remaining.isEmpty()) {
            deleteSeries(seriesTmdbId)
            return
        }
        // Recalcul de la taille totale après suppression.
        val newSize = remaining.sumOf { it.sizeBytes }
        downloadDao.getMedia(seriesTmdbId, MediaType.TV.value)?.let { existing ->
            downloadDao.upsertMedia(existing.copy(totalSizeBytes = newSize))
        }
    }

    suspend fun deleteSeries(seriesTmdbId: Int) {
        storageManager.deleteMediaFiles(MediaType.TV.value, seriesTmdbId)
        downloadDao.deleteEpisodesForSeries(seriesTmdbId)
        downloadDao.deleteMediaById(seriesTmdbId, MediaType.TV.value)
        downloadDao.deleteCastForMedia(seriesTmdbId, MediaType.TV.value)
    }

    // ═════════════════════════════════════════════════
    // ACCÈS OFFLINE — entités UI → modèles métier
    // ═════════════════════════════════════════════════

    suspend fun getOfflineMediaDetails(tmdbId: Int, mediaType: MediaType): MediaDetails? {
        val media = downloadDao.getMedia(tmdbId, mediaType.value) ?: return null
        val castEntities = downloadDao.getCastForMedia(tmdbId, mediaType.value)
        val episodes = if (mediaType == MediaType.TV) {
            downloadDao.getEpisodesForSeries(tmdbId)
        } else emptyList()

        // A null or malformed genresJson yields an empty genre list.
        val genres: List<String> = runCatching {
            gson.fromJson<List<String>>(
                media.genresJson,
                object : TypeToken<List<String>>() {}.type
            )
        }.getOrNull() ?: emptyList()

        val castMembers = castEntities.map { entity ->
            CastMember(
                name = entity.name,
                character = entity.character,
                profileUrl = entity.profileLocalPath?.let { "file://$it" }
            )
        }

        // Seasons always run from 1 to seasonCount, with a minimum of 1. A count of 0 therefore
        // still produces "Saison 1". episodeCount counts stored rows, which include episodes
        // registered but not downloaded.
        val seasonsList = (1..media.seasonCount.coerceAtLeast(1)).map { sNum ->
            SeasonSummary(
                seasonNumber = sNum,
                name = "Saison $sNum",
                episodeCount = episodes.count { it.seasonNumber == sNum },
                posterUrl = media.posterLocalPath?.let { "file://$it" }, // Fallback
                null
            )
        }

        return MediaDetails(
            id = media.tmdbId,
            title = media.title,
            mediaType = mediaType,
            overview = media.overview,
            posterUrl = media.posterLocalPath?.let { "file://$it" },
            backdropUrl = media.backdropLocalPath?.let { "file://$it" },
            year = media.year,
            rating = media.rating,
            runtimeMinutes = media.runtimeMinutes,
            genres = genres,
            cast = castMembers,
            seasons = seasonsList,
            seasonCount = media.seasonCount,
            similar = emptyList(),
            trailerKey = null
        )
    }

    suspend fun getOfflineEpisodes(seriesTmdbId: Int, seasonNumber: Int) =
        downloadDao.getEpisodesForSeason(seriesTmdbId, seasonNumber)

    /**
     * Récupère le chemin local du fichier vidéo si le média a été téléchargé
     * (fichier existant et non vide), sinon null.
     */
    suspend fun getDownloadedVideoPath(
        tmdbId: Int,
        mediaType: MediaType,
        season: Int = 1,
        episode: Int = 1
    ): String? {
        // A path is returned only if it is non-blank and points to an existing, non-empty file.
        // Otherwise the result is null.
        return if (mediaType == MediaType.MOVIE) {
            downloadDao.getMedia(tmdbId, mediaType.value)?.videoLocalPath
        } else {
            downloadDao.getEpisode(tmdbId, season, episode)?.videoLocalPath
        }?.takeIf { it.isNotBlank() && File(it).exists() && File(it).length() > 0 }
    }

    suspend fun getOfflineSubtitles(
        tmdbId: Int,
        mediaType: MediaType,
        season: Int = 1,
        episode: Int = 1
    ): List<SubtitleTrack> = withContext(Dispatchers.IO) {
        // Any failure, such as a missing folder or bad JSON, gives an empty list.
        runCatching {
            val folder = storageManager.getSubtitlesFolder(mediaType.value, tmdbId, season, episode)
            val jsonFile = File(folder, "subtitles.json")
            if (jsonFile.exists()) {
                val type = object : TypeToken<List<SubtitleTrack>>() {}.type
                // Gson returns null for empty input, which also maps to an empty list.
                gson.fromJson<List<SubtitleTrack>>(jsonFile.readText(), type) ?: emptyList()
            } else {
                emptyList()
            }
        }.getOrDefault(emptyList())
    }

    companion object {
        private const val TAG = "DownloadRepository"
        /**
         * The patterns are anchored, so a key matches only when it is exactly in the movieKey or
         * episodeKey format.
         */
        private val MOVIE_KEY_REGEX = Regex("^movie_(\\d+)$")
        private val EPISODE_KEY_REGEX = Regex("^tv_(\\d+)_s(\\d+)_e(\\d+)$")
    }
}
