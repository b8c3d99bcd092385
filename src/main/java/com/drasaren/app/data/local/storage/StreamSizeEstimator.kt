package com.drasaren.app.data.local.storage

import android.net.Uri
import androidx.media3.common.C
import com.drasaren.app.core.AppLog
import com.drasaren.app.domain.model.StreamFormat
import com.drasaren.app.domain.model.StreamOption
import com.drasaren.app.presentation.screens.player.LenientDashManifestParser
import java.io.ByteArrayInputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Estime la taille finale d'une source de lecture AVANT téléchargement.
 *
 * Méthode (sans télécharger le média lui-même) :
 *   - DASH : on parse le manifest avec [LenientDashManifestParser] et on lit le
 *     `bitrate` déclaré par AdaptationSet/Representation (choix vidéo =
 *     meilleure résolution dispo jusqu'à 1080p, audio = français si dispo,
 *     sinon le premier jeu audio ; meilleur bitrate dans le jeu retenu).
 *   - HLS : on lit `AVERAGE-BANDWIDTH` (préféré à `BANDWIDTH`) de la première
 *     variante déclarée dans la playlist maître.
 *   - Taille ≈ bitrate total (octets/s) × durée (s, fournie par l'appelant —
 *     sauf DASH statique où `durationMs` l'emporte quand présent).
 *
 * Limites : estimation d'ordre de grandeur, pas un comptage exact ; sans
 * `STREAM-INF`/bitrate exploitable, ou en cas d'échec, le résultat est `null`.
 */
@Singleton
class StreamSizeEstimator @Inject constructor() {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        // execute() blocks and does not see the coroutine timeout: the whole call is bounded here.
        .callTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Renvoie une copie de [sources] avec `sizeBytes` renseigné quand il a pu
     * être estimé, en les ayant interrogées en parallèle. Jamais bloquant au-
     * delà du timeout par source (toute source en échec garde `sizeBytes=null`).
     */
    suspend fun withEstimatedSizes(
        sources: List<StreamOption>,
        runtimeSeconds: Long?,
    ): List<StreamOption> = coroutineScope {
        sources.map { option ->
            async {
                val size = try {
                    // A timeout gives null here without throwing, so a slow source only leaves its
                    // own size empty.
                    withTimeoutOrNull(TIMEOUT_MS) { sizeOf(option, runtimeSeconds) }
                } catch (e: CancellationException) {
                    // A catch-all for Exception would also swallow coroutine cancellation;
                    // rethrowing lets cancelling the parent scope stop every source.
                    throw e
                } catch (e: Exception) {
                    AppLog.w("DOWNLOAD", "Taille non estimable (${option.format})", mapOf("erreur" to e.message))
                    null
                }
                option.copy(sizeBytes = size)
            }
        }.awaitAll()
    }

    /**
     * execute() blocks, so the request runs on the IO dispatcher.
     */
    private suspend fun sizeOf(option: StreamOption, totalSeconds: Long?): Long? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(option.streamUrl)
            .header("User-Agent", BROWSER_UA)
            .apply {
                // Referer requis par Vidzy pour servir le manifest.
                if (option.streamUrl.contains("vidzy", ignoreCase = true)) {
                    header("Referer", "https://vidzy.org/")
                }
            }
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            // URL finale (après redirections), utilisée comme base du manifest DASH.
            val manifestUrl = response.request.url.toString()
            val body = response.body?.string() ?: return@withContext null
            when (option.format) {
                StreamFormat.DASH -> dashSize(body, manifestUrl, totalSeconds)
                StreamFormat.HLS -> hlsSize(body, totalSeconds)
            }
        }
    }

    private fun dashSize(manifestContent: String, manifestUrl: String, totalSeconds: Long?): Long? {
        val manifest = LenientDashManifestParser().parse(
            Uri.parse(manifestUrl),
            ByteArrayInputStream(manifestContent.toByteArray(Charsets.UTF_8)),
        )
        // Un manifeste live n'a pas de durée fiable : l'estimation du poids
        // final deviendrait arbitraire.
        if (manifest.dynamic || manifest.periodCount == 0) return null
        // Only the first period's tracks are taken into account.
        val period = manifest.getPeriod(0)
        val adaptationSets = period.adaptationSets

        val videoReps = adaptationSets.filter { it.type == C.TRACK_TYPE_VIDEO }
            .flatMap { it.representations }
        val preferredVideo = videoReps.filter { it.format.height <= MAX_DASH_HEIGHT }
        // When no rendition is at or below 1080p, this falls back to all of them and keeps the
        // tallest. Bitrate only breaks height ties.
        val bestVideo = (preferredVideo.ifEmpty { videoReps })
            .maxWithOrNull(compareBy({ it.format.height }, { it.format.bitrate }))

        val audioSets = adaptationSets.filter { it.type == C.TRACK_TYPE_AUDIO }
        // A set counts as French if any of its representations has a language starting with "fr".
        // Otherwise the first audio set is used.
        val bestAudioSet = audioSets.firstOrNull { set ->
            set.representations.any { it.format.language.orEmpty().lowercase().startsWith("fr") }
        } ?: audioSets.firstOrNull()
        val bestAudio = bestAudioSet?.representations?.maxByOrNull { it.format.bitrate }

        // Unset bitrates are negative and count as zero. If both tracks are missing or unset, the
        // total is 0 and bytesFor returns null.
        val totalBps = listOfNotNull(bestVideo, bestAudio).sumOf { it.format.bitrate.coerceAtLeast(0).toLong() }
        val durationMs = manifest.durationMs.takeIf { it != C.TIME_UNSET && it > 0 }
        // The manifest duration wins over the caller's, for example 5,430,500 ms becomes 5430 s.
        // With no usable manifest duration, totalSeconds is used.
        return bytesFor(totalBps, durationMs?.div(1000) ?: totalSeconds)
    }

    private fun hlsSize(playlist: String, totalSeconds: Long?): Long? {
        // Only the first variant in the playlist is used, whatever its quality.
        val streamInfLine = playlist.lines()
            .firstOrNull { it.startsWith("#EXT-X-STREAM-INF") }
            ?: return null
        val avg = Regex("AVERAGE-BANDWIDTH=(\\d+)").find(streamInfLine)?.groupValues?.get(1)?.toLongOrNull()
        // The lookbehind keeps this from matching the BANDWIDTH inside AVERAGE-BANDWIDTH, so the
        // plain attribute is read on its own.
        val band = Regex("(?<![A-Z-])BANDWIDTH=(\\d+)").find(streamInfLine)?.groupValues?.get(1)?.toLongOrNull()
        return bytesFor(avg ?: band ?: 0L, totalSeconds)
    }

    private fun bytesFor(bitsPerSecond: Long, durationSec: Long?): Long? {
        if (bitsPerSecond <= 0 || durationSec == null || durationSec <= 0) return null
        // Divides by 8 before multiplying, which truncates leftover bits. For example, 2,400,000
        // bit/s becomes 300,000 B/s, and over 600 s that is 180,000,000 bytes.
        return bitsPerSecond / 8 * durationSec
    }

    private companion object {
        const val TIMEOUT_MS = 9_000L
        const val MAX_DASH_HEIGHT = 1080
        const val BROWSER_UA =
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36"
    }
}
