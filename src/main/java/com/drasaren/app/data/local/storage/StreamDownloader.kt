package com.drasaren.app.data.local.storage

import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.exoplayer.dash.DashSegmentIndex
import androidx.media3.exoplayer.dash.manifest.Representation
import com.drasaren.app.domain.model.StreamFormat
import com.drasaren.app.presentation.screens.player.LenientDashManifestParser
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Téléchargeur de flux en arrière-plan.
 *
 * Supporte trois formats :
 * - **MP4 progressif** — octets écrits tels quels.
 * - **HLS** — playlist maîtresse résolue, segments téléchargés un par un,
 *   playlist locale réécrite pour pointer vers les fichiers téléchargés.
 * - **DASH** — manifeste `.mpd` lu localement, chaque piste (vidéo, audio) téléchargée
 *   segment par segment. On prend la meilleure vidéo jusqu'à 1080p et, si demandé,
 *   l'audio français s'il existe, sinon la première piste audio. Une playlist HLS est
 *   synthétisée ensuite pour la lecture hors-ligne.
 */
@Singleton
class StreamDownloader @Inject constructor(
    private val storageManager: DownloadStorageManager,
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        // Timeout de lecture par opération : un segment lent mais vivant ne coupe pas
        // le transfert entier.
        .readTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    companion object {
        // User-Agent de navigateur envoyé à chaque requête.
        private const val BROWSER_UA =
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/126.0.0.0 Mobile Safari/537.36"

        // Hauteur maximale de la vidéo DASH téléchargée ; on ne la dépasse que si le
        // manifeste ne propose rien en dessous.
        private const val MAX_DASH_HEIGHT = 1080

        /**
         * Nombre minimum de segments terminés avant de se fier à l'extrapolation
         * octets-téléchargés / segments-terminés × segments-totaux.
         */
        private const val MIN_SEGMENTS_FOR_EXTRAPOLATION = 3

        /** Longueur sans borne : la requête ne fixe pas de fin de plage. */
        private const val UNBOUNDED_LENGTH = -1L

        /** Nombre de tentatives par segment (et par requête de flux). */
        private const val SEGMENT_MAX_ATTEMPTS = 5
    }

    /**
     * Télécharge un flux entier en arrière-plan.
     *
     * @param tmdbId identifiant TMDB pour créer le sous-dossier media
     * @param format format connu par la détection ; `DASH` force le traitement DASH
     * @param preferFrenchAudio active la règle "FR > autre audio" pour le choix de la piste
     *                          audio DASH
     * @return Résultat contenant le chemin du fichier principal et la taille totale
     */
    suspend fun downloadStream(
        streamUrl: String,
        mediaType: String,
        tmdbId: Int,
        season: Int = 1,
        episode: Int = 1,
        format: StreamFormat? = null,
        preferFrenchAudio: Boolean = true,
        // Signal de pause coopérative. Quand la valeur est `true`, le téléchargeur
        // suspend la prochaine lecture jusqu'à ce que la valeur repasse
        // à `false`. Null = pas de pause possible.
        pauseFlow: kotlinx.coroutines.flow.StateFlow<Boolean>? = null,
        onProgress: suspend (DownloadProgress) -> Unit,
    ): Result<DownloadResult> = withContext(Dispatchers.IO) {
        try {
            val response = executeWithRetry(streamUrl, pauseFlow)
            val body = response.body ?: run {
                response.close()
                error("Corps de réponse vide.")
            }

            val contentType = response.header("Content-Type") ?: ""
            val sniffed = try {
                // peek() reads ahead without consuming, so these first bytes (at most 512; a shorter
                // body gives all of it) stay in the body for the later string() or byteStream() read.
                // If the peek fails, detection relies only on the header and the URL.
                body.source().peek().let { it.request(512); it.readUtf8(minOf(512L, it.buffer.size)) }
            } catch (e: Exception) {
                ""
            }
            // DASH is tested first and HLS only when DASH is ruled out, so a response that matches
            // both is handled as DASH.
            val looksDash = format == StreamFormat.DASH ||
                contentType.contains("dash+xml") ||
                streamUrl.contains(".mpd") ||
                sniffed.contains("<MPD")
            val looksHls = !looksDash && (
                contentType.contains("mpegurl") ||
                    contentType.contains("m3u8") ||
                    streamUrl.contains(".m3u8") ||
                    sniffed.contains("#EXTM3U")
                )

            val result = when {
                looksDash -> {
                    val manifest = body.use { it.string() }
                    downloadDashManifest(
                        manifestContent = manifest,
                        manifestUrl = response.request.url.toString(),
                        mediaType = mediaType,
                        tmdbId = tmdbId,
                        season = season,
                        episode = episode,
                        preferFrenchAudio = preferFrenchAudio,
                        pauseFlow = pauseFlow,
                        onProgress = onProgress,
                    )
                }

                looksHls -> {
                    val playlist = body.use { it.string() }
                    downloadHlsPlaylist(
                        playlistContent = playlist,
                        // The final URL (after redirects), as for DASH, so relative URIs resolve
                        // where the playlist really is.
                        playlistBaseUrl = response.request.url.toString(),
                        mediaType = mediaType,
                        tmdbId = tmdbId,
                        season = season,
                        episode = episode,
                        pauseFlow = pauseFlow,
                        onProgress = onProgress,
                    )
                }

                else -> {
                    // MP4 progressif.
                    val outFile = storageManager.getVideoFile(mediaType, tmdbId, season, episode, "mp4")
                    val totalBytes = body.contentLength()
                    // Taille inconnue : la progression se base sur 500 Mo.
                    val progressBase = if (totalBytes > 0L) totalBytes else 524_288_000L
                    var written = 0L
                    body.byteStream().use { input ->
                        FileOutputStream(outFile).use { output ->
                            val buffer = ByteArray(32_768)
                            var read: Int
                            while (input.read(buffer).also { read = it } != -1) {
                                // The pause check happens after a buffer is read, so at most 32
                                // KiB waits in memory.
                                awaitIfPaused(pauseFlow)
                                coroutineContext.ensureActive()
                                output.write(buffer, 0, read)
                                written += read
                                onProgress(
                                    DownloadProgress(
                                        progress = (written.toFloat() / progressBase).coerceIn(0.01f, 0.99f),
                                        bytesDownloaded = written,
                                        estimatedTotalBytes = if (totalBytes > 0) totalBytes else 0L,
                                    ),
                                )
                            }
                        }
                    }
                    // At the end, the total reported equals the bytes actually written.
                    onProgress(DownloadProgress(progress = 1f, bytesDownloaded = written, estimatedTotalBytes = written))
                    DownloadResult(localFilePath = outFile.absolutePath, sizeBytes = written)
                }
            }
            Result.success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- HLS ---

    /**
     * Télécharge une playlist HLS complète : playlist locale + segments + clés.
     * Pas de re-pack mp4 : le dossier HLS est lu tel quel hors-ligne.
     * La progression extrapole octets-téléchargés / segments-terminés × segments-totaux.
     */
    private suspend fun downloadHlsPlaylist(
        playlistContent: String,
        playlistBaseUrl: String,
        mediaType: String,
        tmdbId: Int,
        season: Int,
        episode: Int,
        pauseFlow: kotlinx.coroutines.flow.StateFlow<Boolean>?,
        onProgress: suspend (DownloadProgress) -> Unit,
    ): DownloadResult {
        // Si la playlist est maîtresse (contient #EXT-X-STREAM-INF), on prend la
        // première variante déclarée.
        var firstVariantBitrate = 0L
        val resolved = if (playlistContent.contains("#EXT-X-STREAM-INF")) {
            val lines = playlistContent.lines()
            var firstVariantUrl: String? = null
            for (i in lines.indices) {
                val line = lines[i]
                if (!line.startsWith("#EXT-X-STREAM-INF")) continue
                // La première ligne non commentée qui suit contient l'URL de la variante.
                val thisBw = parseBandwidth(line)
                for (j in i + 1 until lines.size) {
                    val candidate = lines[j].trim()
                    if (candidate.isBlank() || candidate.startsWith("#")) continue
                    firstVariantUrl = resolveUrl(playlistBaseUrl, candidate)
                    firstVariantBitrate = thisBw
                    break
                }
                // Only the first STREAM-INF that has a URI line after it is used.
                if (firstVariantUrl != null) break
            }
            // A null variant body falls back to the master text and its URL. A variant that stays
            // unreachable throws, and the download fails.
            firstVariantUrl?.let { variantUrl ->
                executeWithRetry(variantUrl, pauseFlow).use { variantResp ->
                    // The variant's final URL (after redirects) is the base of its segments.
                    variantResp.body?.string()?.let { Pair(it, variantResp.request.url.toString()) }
                } ?: Pair(playlistContent, playlistBaseUrl)
            } ?: Pair(playlistContent, playlistBaseUrl)
        } else {
            Pair(playlistContent, playlistBaseUrl)
        }
        val (finalPlaylist, finalBaseUrl) = resolved

        // Collecte des URLs des segments + durée totale (pour l'estimation du
        // `totalBytes` affiché en direct).
        val segmentUrls = mutableListOf<String>()
        var durationSecTotal = 0.0
        for (line in finalPlaylist.lines()) {
            val trimmed = line.trim()
            when {
                trimmed.startsWith("#EXTINF:") -> {
                    // The duration is the text before the comma. Unparsable values count as 0.
                    durationSecTotal += trimmed.removePrefix("#EXTINF:")
                        .substringBefore(',').trim().toDoubleOrNull() ?: 0.0
                }
                trimmed.isBlank() || trimmed.startsWith("#") -> Unit
                else -> segmentUrls += resolveUrl(finalBaseUrl, trimmed)
            }
        }
        if (segmentUrls.isEmpty()) error("Aucun segment trouvé dans la playlist HLS.")

        val folder = storageManager.getHlsFolder(mediaType, tmdbId, season, episode)
        // Segment count and total duration in ms, e.g. 600 segments of 6.0 s give "600|3600000". A
        // change in either one clears the folder.
        val signature = "${segmentUrls.size}|${(durationSecTotal * 1000).toLong()}"
        resetFolderIfStale(folder, signature)

        val totalSegments = segmentUrls.size
        // Example: 5_000_000 bps / 8 × 3600 s = 2_250_000_000 bytes. It is 0 if the variant
        // declared no bandwidth or the durations are missing.
        val estimatedBytes = if (firstVariantBitrate > 0L && durationSecTotal > 0.0)
            (firstVariantBitrate / 8.0 * durationSecTotal).toLong() else 0L

        val newLines = mutableListOf<String>()
        var segmentIdx = 0
        var totalBytes = 0L

        for (line in finalPlaylist.lines()) {
            val trimmed = line.trim()
            if (trimmed.isBlank() || trimmed.startsWith("#")) {
                // Télécharge les clés de chiffrement et le segment d'initialisation (EXT-X-MAP) et
                // réécrit leurs URI en chemins locaux.
                if (trimmed.startsWith("#EXT-X-KEY") || trimmed.startsWith("#EXT-X-MAP")) {
                    val keyUri = Regex("URI=\"([^\"]+)\"").find(trimmed)?.groupValues?.getOrNull(1)
                    if (!keyUri.isNullOrBlank()) {
                        val keyUrl = resolveUrl(finalBaseUrl, keyUri)
                        // The key file is named after the index of the next segment: a key tag
                        // before the first segment gives key_00.key, one before segment 12 gives
                        // key_12.key (an init segment: init_00.mp4). A non-empty existing file is
                        // reused.
                        val keyName = String.format(if (trimmed.startsWith("#EXT-X-MAP")) "init_%02d.mp4" else "key_%02d.key", segmentIdx.coerceAtLeast(0))
                        val keyFile = File(folder, keyName)
                        if (!keyFile.exists() || keyFile.length() == 0L) {
                            downloadSegment(keyUrl, keyFile, index = -1, pauseFlow = pauseFlow)
                        }
                        // The remote key URI becomes the local file name, so the playlist points
                        // into the folder.
                        newLines += trimmed.replace(keyUri, keyName)
                    } else {
                        newLines += line
                    }
                } else {
                    // Autres balises et lignes vides : recopiées telles quelles.
                    newLines += line
                }
            } else {
                awaitIfPaused(pauseFlow)
                coroutineContext.ensureActive()
                // Both passes over the playlist classify lines the same way (blank or "#" lines
                // skipped, the rest are URIs), so segmentIdx here matches the order of
                // segmentUrls. If one loop's test changes, the indexes drift and segments get the
                // wrong URL.
                val segUrl = segmentUrls[segmentIdx]
                val segFile = File(folder, String.format("seg_%05d.ts", segmentIdx))
                // An existing non-empty file can be reused: segments only appear through a rename
                // of a complete .part file, and a changed signature has cleared the folder.
                val bytes = if (segFile.exists() && segFile.length() > 0L) {
                    segFile.length()
                } else {
                    downloadSegment(segUrl, segFile, segmentIdx, pauseFlow)
                }
                totalBytes += bytes
                newLines += segFile.name
                segmentIdx++
                // Progression réelle : extrapolation octets × segments.
                val estimated = if (segmentIdx >= MIN_SEGMENTS_FOR_EXTRAPOLATION)
                    (totalBytes / segmentIdx) * totalSegments
                else
                    estimatedBytes
                // The announced total never falls below what is already downloaded.
                val total = maxOf(estimated, totalBytes)
                // Progress counts segments, not bytes. It stays within [0.01, 0.99] until the
                // final call.
                val progress = (segmentIdx.toFloat() / totalSegments).coerceIn(0.01f, 0.99f)
                onProgress(
                    DownloadProgress(
                        progress = progress,
                        bytesDownloaded = totalBytes,
                        estimatedTotalBytes = total,
                    ),
                )
            }
        }

        val localPlaylist = File(folder, "playlist.m3u8")
        // The local playlist is written only after every segment has been downloaded.
        localPlaylist.writeText(newLines.joinToString("\n"))

        onProgress(DownloadProgress(progress = 1f, bytesDownloaded = totalBytes, estimatedTotalBytes = totalBytes))
        Log.i("StreamDownloader", "Téléchargement terminé : $totalSegments segments, $totalBytes octets")
        return DownloadResult(localFilePath = localPlaylist.absolutePath, sizeBytes = totalBytes)
    }

    // --- DASH ---

    /**
     * Télécharge un manifeste DASH : sélection de la meilleure vidéo et d'un audio
     * (français si demandé et disponible, sinon la première piste audio), téléchargement
     * segment par segment, puis synthèse d'une playlist HLS locale (v.m3u8 /
     * a.m3u8 + playlist.m3u8).
     */
    private suspend fun downloadDashManifest(
        manifestContent: String,
        manifestUrl: String,
        mediaType: String,
        tmdbId: Int,
        season: Int,
        episode: Int,
        preferFrenchAudio: Boolean,
        pauseFlow: kotlinx.coroutines.flow.StateFlow<Boolean>?,
        onProgress: suspend (DownloadProgress) -> Unit,
    ): DownloadResult {
        val manifest = LenientDashManifestParser()
            .parse(
                Uri.parse(manifestUrl),
                ByteArrayInputStream(manifestContent.toByteArray(Charsets.UTF_8)),
            )
        // A dynamic manifest is live, with no fixed segment list to fetch.
        if (manifest.dynamic) error("Flux DASH en direct : téléchargement impossible.")
        if (manifest.periodCount == 0) error("Manifeste DASH vide.")

        // Only the first period is downloaded.
        val period = manifest.getPeriod(0)
        val periodDurationUs = manifest.getPeriodDurationUs(0)

        // Contenu protégé (DRM) : on refuse tout de suite (pistes texte ignorées).
        for (set in period.adaptationSets) {
            // Text tracks are skipped in the DRM check and are never downloaded.
            if (set.type == C.TRACK_TYPE_TEXT) continue
            for (rep in set.representations) {
                if (rep.format.drmInitData != null) {
                    error("Flux DASH protégé (DRM) : téléchargement impossible.")
                }
            }
        }

        // If no set is typed as video, sets holding any representation with a positive height are
        // used instead.
        val videoSets = period.adaptationSets.filter { it.type == C.TRACK_TYPE_VIDEO }
            .ifEmpty { period.adaptationSets.filter { set -> set.representations.any { it.format.height > 0 } } }
        val videoCandidates = videoSets.flatMap { it.representations }
        // Example: 720, 1080 and 2160 give 1080. Only 1440 and 2160 give 2160. Equal heights are
        // decided by bitrate.
        val cappedVideo = videoCandidates.filter { it.format.height <= MAX_DASH_HEIGHT }
        val video = (cappedVideo.ifEmpty { videoCandidates })
            .maxWithOrNull(compareBy({ it.format.height }, { it.format.bitrate }))
            ?: error("Aucune piste vidéo dans le manifeste DASH.")

        // Audio : préférer le français si demandé, sinon la première piste audio.
        val audioSets = period.adaptationSets.filter { it.type == C.TRACK_TYPE_AUDIO }
        // A set qualifies as French if any of its representations is. isFrench matches by prefix,
        // so "fr", "fr-CA" and "fra" all count.
        val audioSet = (if (preferFrenchAudio) audioSets.firstOrNull { set -> set.representations.any { isFrench(it.format.language) } } else null)
            ?: audioSets.firstOrNull()
        // Inside the chosen set, the highest bitrate wins. With no audio set, the download is
        // video only.
        val audio = audioSet?.representations?.maxByOrNull { it.format.bitrate }

        val videoPlan = planDashTrack(video, prefix = "v", periodDurationUs = periodDurationUs)
        val audioPlan = audio?.let { planDashTrack(it, prefix = "a", periodDurationUs = periodDurationUs) }
        val plans = listOfNotNull(videoPlan, audioPlan)

        // Même signature que HLS : un manifeste au contenu différent (autre qualité
        // ou autre réplique) repart de zéro au lieu de mixer deux encodages.
        val totalSegments = plans.sumOf { it.segments.size + (if (it.init != null) 1 else 0) }
        // plans.first() is always the video plan.
        val durationSecTotal = plans.first().durationsSec.sum()
        val folder = storageManager.getHlsFolder(mediaType, tmdbId, season, episode)
        // One entry per track: format id, then the hash of its duration list in hex, e.g.
        // "dash|v1@1a2b|a1@3c4d". A different track or segmentation clears the folder.
        val signature = "dash|" + plans.joinToString("|") { plan ->
            "${plan.representation.format.id}@${plan.durationsSec.hashCode().toUInt().toString(16)}"
        }
        resetFolderIfStale(folder, signature)

        // Estimation grossière de la progression en attendant d'avoir assez de
        // segments pour extrapoler à partir de l'octet réel.
        val totalBitrate = plans.sumOf { maxOf(it.representation.format.bitrate.toLong(), 0L) }
        val estimatedBytes =
            if (totalBitrate > 0L && durationSecTotal > 0.0) (totalBitrate / 8.0 * durationSecTotal).toLong() else 0L

        var downloadedBytes = 0L
        var downloadedSegments = 0

        // The counters are shared across the video and audio tracks, so progress covers both.
        suspend fun fetch(range: RemoteRange, fileName: String) {
            awaitIfPaused(pauseFlow)
            coroutineContext.ensureActive()
            val file = File(folder, fileName)
            val bytes = if (file.exists() && file.length() > 0L) {
                file.length()
            } else {
                // The index only appears in log and error messages.
                downloadSegment(range.url, file, downloadedSegments, pauseFlow, range.start, range.length)
            }
            downloadedBytes += bytes
            downloadedSegments++
            val estimated = if (downloadedSegments >= MIN_SEGMENTS_FOR_EXTRAPOLATION)
                (downloadedBytes / downloadedSegments) * totalSegments
            else
                estimatedBytes
            val total = maxOf(estimated, downloadedBytes)
            val progress = (downloadedSegments.toFloat() / totalSegments).coerceIn(0.01f, 0.99f)
            onProgress(
                DownloadProgress(
                    progress = progress,
                    bytesDownloaded = downloadedBytes,
                    estimatedTotalBytes = total,
                ),
            )
        }

        // Video is fetched first, then audio.
        for (plan in plans) {
            val initRange = plan.init
            // The v_ and a_ prefixes keep both tracks apart in the same folder.
            val initName = "${plan.prefix}_init.mp4"
            if (initRange != null) fetch(initRange, initName)

            val segmentNames = mutableListOf<String>()
            plan.segments.forEachIndexed { index, range ->
                val fileName = String.format("${plan.prefix}_%05d.m4s", index)
                fetch(range, fileName)
                segmentNames += fileName
            }

            File(folder, "${plan.prefix}.m3u8").writeText(
                buildMediaPlaylist(
                    initName = if (initRange != null) initName else null,
                    segmentNames = segmentNames,
                    durationsSec = plan.durationsSec,
                ),
            )
        }

        // Playlist maîtresse HLS pointant vers les playlists locales.
        val codecs = listOfNotNull(video.format.codecs, audio?.format?.codecs).joinToString(",")
        val width = video.format.width
        val height = video.format.height
        // "und" marks an undetermined language and is left out of LANGUAGE.
        val language = audio?.format?.language?.takeIf { it.isNotBlank() && it != "und" }
        val master = buildString {
            append("#EXTM3U\n")
            append("#EXT-X-VERSION:7\n")
            append("#EXT-X-INDEPENDENT-SEGMENTS\n")
            if (audio != null) {
                append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",NAME=\"Audio\",DEFAULT=YES,AUTOSELECT=YES")
                if (language != null) append(",LANGUAGE=\"$language\"")
                append(",URI=\"a.m3u8\"\n")
            }
            // BANDWIDTH is the video plus audio bitrate, at least 1.
            append("#EXT-X-STREAM-INF:BANDWIDTH=").append(maxOf(totalBitrate, 1L))
            if (width > 0 && height > 0) append(",RESOLUTION=${width}x$height")
            if (codecs.isNotBlank()) append(",CODECS=\"$codecs\"")
            if (audio != null) append(",AUDIO=\"audio\"")
            append('\n')
            append("v.m3u8\n")
        }
        val masterFile = File(folder, "playlist.m3u8")
        masterFile.writeText(master)

        onProgress(DownloadProgress(progress = 1f, bytesDownloaded = downloadedBytes, estimatedTotalBytes = downloadedBytes))
        Log.i(
            "StreamDownloader",
            "DASH terminé : ${video.format.height}p, audio=${audio?.format?.language}, " +
                "$totalSegments fichiers, $downloadedBytes octets",
        )
        return DownloadResult(localFilePath = masterFile.absolutePath, sizeBytes = downloadedBytes)
    }

    // --- Helpers communs ---

    /**
     * Un téléchargement interrompu reprend là où il s'est arrêté : les segments déjà
     * présents sont réutilisés grâce à ce manifeste. En revanche, une qualité différente
     * ou une réplique différente ne réutilise jamais les anciens segments, même si leurs
     * noms sont identiques.
     */
    private fun resetFolderIfStale(folder: File, signature: String) {
        val manifest = File(folder, ".manifest")
        // The signature is written before any segment is fetched. A later run with the same
        // signature keeps the segments already on disk; any other signature empties the folder,
        // except .nomedia.
        val current = manifest.takeIf { it.exists() }?.readText()
        if (current != signature) {
            folder.listFiles()
                ?.filterNot { it.name == ".nomedia" }
                ?.forEach { it.deleteRecursively() }
            manifest.writeText(signature)
        }
        // Les segments incomplets ne doivent pas être comptés comme déjà téléchargés.
        folder.listFiles { file -> file.name.endsWith(".part") }?.forEach { it.delete() }
    }

    /**
     * Télécharge un segment de manière **atomique**, avec tentatives : écriture dans
     * `<segment>.part` puis renommage, un fichier partiel n'est donc jamais pris pour
     * un segment valide.
     */
    private suspend fun downloadSegment(
        url: String,
        target: File,
        index: Int,
        pauseFlow: kotlinx.coroutines.flow.StateFlow<Boolean>?,
        start: Long = 0L,
        length: Long = UNBOUNDED_LENGTH,
    ): Long {
        val temp = File(target.parentFile, "${target.name}.part")
        var lastError: Exception? = null
        repeat(SEGMENT_MAX_ATTEMPTS) { attempt ->
            awaitIfPaused(pauseFlow)
            coroutineContext.ensureActive()
            try {
                val bytes = fetchToFile(url, temp, pauseFlow, start, length)
                // An empty body counts as a failed attempt and is retried.
                if (bytes <= 0L) throw IOException("Segment $index vide.")
                // The old target is deleted first so renameTo does not depend on replacing an
                // existing file. The .part file sits in the same folder, so the rename stays
                // within one directory.
                if (target.exists()) target.delete()
                if (!temp.renameTo(target)) {
                    throw IOException("Impossible d'enregistrer le segment $index.")
                }
                return bytes
            } catch (error: CancellationException) {
                temp.delete()
                throw error
            } catch (error: HttpStatusException) {
                temp.delete()
                // Erreur HTTP non transitoire : inutile de réessayer.
                if (!error.code.isRetryable()) throw error
                lastError = error
            } catch (error: IOException) {
                temp.delete()
                lastError = error
            }
            if (attempt < SEGMENT_MAX_ATTEMPTS - 1) {
                // Waits grow as 1, 2, 4, then 8 s, capped at 8 s. No wait follows the fifth and
                // last attempt, so at most 15 s are spent waiting.
                val delayMs = (1_000L shl attempt).coerceAtMost(8_000L)
                Log.w("StreamDownloader", "Segment $index : tentative ${attempt + 1} échouée (${lastError?.message}), nouvel essai dans $delayMs ms")
                delay(delayMs)
            }
        }
        throw IOException("Segment $index indisponible après $SEGMENT_MAX_ATTEMPTS tentatives : ${lastError?.message}", lastError)
    }

    /** Téléchargement en flux - un segment de plusieurs Mo n'est jamais chargé entièrement en mémoire. */
    private suspend fun fetchToFile(
        url: String,
        file: File,
        pauseFlow: kotlinx.coroutines.flow.StateFlow<Boolean>?,
        start: Long = 0L,
        length: Long = UNBOUNDED_LENGTH,
    ): Long {
        val response = await(newCall(url, start, length))
        response.use { resp ->
            if (!resp.isSuccessful) throw HttpStatusException(resp.code, "HTTP ${resp.code}")
            val body = resp.body ?: throw IOException("Corps de réponse vide.")
            val expectedBytes = body.contentLength()
            var written = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(65_536)
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        // Pause and cancellation are checked for each 64 KiB buffer.
                        awaitIfPaused(pauseFlow)
                        coroutineContext.ensureActive()
                        output.write(buffer, 0, read)
                        written += read.toLong()
                    }
                }
            }
            // If Content-Length is known, a shorter body fails and is retried. For a Range request
            // that length is the size of the range. An unknown length (-1) skips this check.
            if (expectedBytes > 0L && written != expectedBytes) {
                throw IOException("Segment tronqué ($written / $expectedBytes octets).")
            }
            return written
        }
    }

    /** Réessaie aussi les défaillances de résolution du manifeste, pas seulement les segments. */
    private suspend fun executeWithRetry(
        url: String,
        pauseFlow: kotlinx.coroutines.flow.StateFlow<Boolean>?,
    ): Response {
        var lastError: Exception? = null
        repeat(SEGMENT_MAX_ATTEMPTS) { attempt ->
            awaitIfPaused(pauseFlow)
            coroutineContext.ensureActive()
            val response = try {
                await(newCall(url))
            } catch (error: CancellationException) {
                throw error
            } catch (error: IOException) {
                lastError = error
                null
            }
            if (response != null) {
                // The successful response is returned open; the caller closes it.
                if (response.isSuccessful) return response
                val code = response.code
                // A failed response is closed before the next attempt to release its connection.
                response.close()
                val httpError = HttpStatusException(code, "Erreur HTTP $code lors de la récupération du flux.")
                if (!code.isRetryable()) throw httpError
                lastError = httpError
            }
            // Backoff exponentiel plafonné à 8 s (1, 2, 4, 8 s).
            if (attempt < SEGMENT_MAX_ATTEMPTS - 1) delay((1_000L shl attempt).coerceAtMost(8_000L))
        }
        throw IOException("Flux inaccessible après $SEGMENT_MAX_ATTEMPTS tentatives : ${lastError?.message}", lastError)
    }

    private fun newCall(url: String, start: Long = 0L, length: Long = UNBOUNDED_LENGTH): Call {
        val requestBuilder = Request.Builder()
            .url(url)
            .header("User-Agent", BROWSER_UA)
        // Les URL vidzy reçoivent le Referer de l'hébergeur.
        if (url.contains("vidzy", ignoreCase = true)) {
            requestBuilder.header("Referer", "https://vidzy.org/")
        }
        // Ressource adressée par plage d'octets (segments DASH).
        if (start > 0L || length > 0L) {
            // The Range end is inclusive: start 1000 with length 500 gives "bytes=1000-1499". An
            // unbounded length gives "bytes=1000-". Start 0 with an unbounded length sends no
            // Range header.
            val end = if (length > 0L) (start + length - 1).toString() else ""
            requestBuilder.header("Range", "bytes=$start-$end")
        }
        return client.newCall(requestBuilder.build())
    }

    /**
     * Cancelling the coroutine cancels the OkHttp call, so a cancelled download does not leave the
     * request running on OkHttp's threads.
     */
    private suspend fun await(call: Call): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
            // The open response is handed to the caller, which must close it.
            override fun onResponse(call: Call, response: Response) = cont.resume(response)
        })
    }

    /**
     * Parse le AVERAGE-BANDWIDTH (en priorité) ou le BANDWIDTH depuis une ligne
     * `#EXT-X-STREAM-INF`. Renvoie 0 si malformée.
     */
    private fun parseBandwidth(streamInfLine: String): Long {
        // AVERAGE-BANDWIDTH wins when present. "AVERAGE-BANDWIDTH=2000000,BANDWIDTH=3000000" gives
        // 2_000_000; without AVERAGE it gives 3_000_000.
        val avg = Regex("AVERAGE-BANDWIDTH=(\\d+)").find(streamInfLine)
            ?.groupValues?.get(1)?.toLongOrNull()
        // Ne jamais lire `BANDWIDTH=` à l'intérieur de `AVERAGE-BANDWIDTH=` : l'attribut
        // doit rester un attribut exact autonome.
        val strict = Regex("(?<![A-Z-])BANDWIDTH=(\\d+)").find(streamInfLine)
            ?.groupValues?.get(1)?.toLongOrNull()
        return avg ?: strict ?: 0L
    }

    private suspend fun awaitIfPaused(
        pauseFlow: kotlinx.coroutines.flow.StateFlow<Boolean>?,
    ) {
        pauseFlow ?: return
        // A StateFlow always holds its current value, so a resume that happens before this collect
        // starts is not missed.
        if (pauseFlow.value) pauseFlow.filter { !it }.first()
    }

    private fun resolveUrl(baseUrl: String, candidate: String): String {
        // Absolute URLs are returned unchanged. If the base cannot be parsed, the candidate is
        // returned as it is.
        if (candidate.startsWith("http://") || candidate.startsWith("https://")) return candidate
        return try {
            val base = URI(baseUrl)
            base.resolve(candidate).toString()
        } catch (e: Exception) { candidate }
    }

    private fun Int.isRetryable(): Boolean = this == 408 || this == 429 || this >= 500

    private fun isFrench(language: String?): Boolean {
        language ?: return false
        val lang = language.lowercase()
        return lang.startsWith("fr")
    }

    /** Plage d'octets éventuelle dans une ressource réellement adressable par octets. */
    private data class RemoteRange(val url: String, val start: Long = 0L, val length: Long = UNBOUNDED_LENGTH)

    /**
     * Crée la liste des segments à télécharger pour une piste DASH en tenant
     * compte de l'indexation propre au manifeste (timeline, template, liste).
     */
    private fun planDashTrack(
        rep: Representation,
        prefix: String,
        periodDurationUs: Long,
    ): DashTrackPlan {
        /**
         * Only the first BaseURL is used.
         */
        val baseUrl = rep.baseUrls.firstOrNull()?.url ?: error("Piste DASH sans URL.")
        val index = rep.index

        // Piste en un seul fichier ou sans index de segments : on la traite comme un
        // segment unique couvrant toute la période (1 s si sa durée est inconnue).
        if (rep is Representation.SingleSegmentRepresentation || index !is DashSegmentIndex) {
            val fallbackDuration = if (periodDurationUs != C.TIME_UNSET) {
                periodDurationUs / 1_000_000.0
            } else {
                1.0
            }
            return DashTrackPlan(
                prefix = prefix,
                representation = rep,
                init = null,
                segments = listOf(RemoteRange(baseUrl)),
                durationsSec = listOf(fallbackDuration),
            )
        }

        val segmentCount = index.getSegmentCount(periodDurationUs)
        /**
         * An unbounded or unknown count (0 or less) is rejected.
         */
        if (segmentCount <= 0L) error("Nombre de segments DASH inconnu.")
        val firstNum = index.firstSegmentNum
        val segments = mutableListOf<RemoteRange>()
        val durations = mutableListOf<Double>()
        /**
         * Segment numbers start at firstSegmentNum, but local files are numbered from 0 through
         * forEachIndexed.
         */
        for (num in firstNum until (firstNum + segmentCount)) {
            val seg = index.getSegmentUrl(num)
            // The byte range of the segment is kept. Media3's C.LENGTH_UNSET is -1, the same as
            // UNBOUNDED_LENGTH, so an unset length requests no end.
            segments += RemoteRange(seg.resolveUriString(baseUrl), seg.start, seg.length)
            durations += index.getDurationUs(num, periodDurationUs) / 1_000_000.0
        }
        val init = rep.initializationUri?.let { uri ->
            RemoteRange(uri.resolveUriString(baseUrl), uri.start, uri.length)
        }
        return DashTrackPlan(prefix, rep, init, segments, durations)
    }

    private fun buildMediaPlaylist(
        initName: String?,
        segmentNames: List<String>,
        durationsSec: List<Double>,
    ): String {
        // The target duration is the longest segment rounded up, e.g. 4.004 s gives 5, and it is
        // at least 1.
        val targetDuration = ceil(durationsSec.maxOrNull() ?: 1.0).toInt().coerceAtLeast(1)
        return buildString {
            append("#EXTM3U\n")
            append("#EXT-X-VERSION:7\n")
            append("#EXT-X-TARGETDURATION:$targetDuration\n")
            // Sequence 0 matches local file names that start at 00000.
            append("#EXT-X-MEDIA-SEQUENCE:0\n")
            append("#EXT-X-PLAYLIST-TYPE:VOD\n")
            append("#EXT-X-INDEPENDENT-SEGMENTS\n")
            // Without an init range there is no EXT-X-MAP line.
            if (initName != null) append("#EXT-X-MAP:URI=\"$initName\"\n")
            segmentNames.forEachIndexed { i, name ->
                val d = durationsSec[i]
                // Locale.US forces a decimal point. Under a French locale "%.3f" would write
                // "4,000", and the comma would cut the EXTINF duration in two.
                append("#EXTINF:${String.format(Locale.US, "%.3f", d)},\n")
                append(name).append('\n')
            }
            append("#EXT-X-ENDLIST\n")
        }
    }

    /** Plan de téléchargement d'une piste DASH (vidéo ou audio). */
    private class DashTrackPlan(
        val prefix: String,
        val representation: Representation,
        val init: RemoteRange?,
        val segments: List<RemoteRange>,
        val durationsSec: List<Double>,
    )
}
