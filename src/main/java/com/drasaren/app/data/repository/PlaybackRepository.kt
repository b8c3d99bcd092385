/*
 * Turns the server's stream-resolution response into a StreamSource the native player can read.
 * resolve calls DrasarenApi.resolveStream and turns a 403 whose error body has code
 * PREMIUM_REQUIRED into PremiumRequiredException. It rejects responses with no URL or an iframe
 * format, then builds the result through mapSubtitles and mapSources. Subtitle URLs are rewritten
 * by proxied to the server's api/subtitle path, with the response's hlsToken attached.
 * refreshSubtitles sends the same request but keeps only the subtitle tracks and returns null on
 * any failure.
 */
package com.drasaren.app.data.repository

import com.drasaren.app.core.AppConfig
import com.drasaren.app.core.AppLog
import com.drasaren.app.data.remote.drasaren.DrasarenApi
import com.drasaren.app.data.remote.drasaren.SubtitleDto
import com.drasaren.app.data.remote.drasaren.VfDto
import com.drasaren.app.data.remote.drasaren.VfSourceDto
import com.drasaren.app.domain.model.MediaType
import com.drasaren.app.domain.model.StreamFormat
import com.drasaren.app.domain.model.StreamOption
import com.drasaren.app.domain.model.StreamSource
import com.drasaren.app.domain.model.SubtitleTrack
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Résolution de flux côté app :
 *  - les sous-titres sont réécrits vers le proxy du serveur ;
 *  - réponse 403 { code: "PREMIUM_REQUIRED" } → abonnement requis ;
 *  - lecture directe uniquement (aucun embed/iframe).
 */
@Singleton
class PlaybackRepository @Inject constructor(
    private val api: DrasarenApi
) {
    /**
     * @param language langue demandée, "vf" par défaut.
     * @param hlsOnly n'accepter qu'un flux HLS.
     * @param forceFrenchDub demande au serveur une source doublée en français.
     */
    suspend fun resolve(
        tmdbId: Int,
        type: MediaType,
        season: Int = 1,
        episode: Int = 1,
        language: String = LANG_VF,
        hlsOnly: Boolean = false,
        forceFrenchDub: Boolean = false
    ): Result<StreamSource> = runCatching {
        // ref appears only in log messages; for a TV title at season 2, episode 5 it ends in "
        // S2E5", and for other types the suffix is empty.
        val ep = if (type == MediaType.TV) " S${season}E$episode" else ""
        val ref = "${type.value}/$tmdbId$ep"
        val startedAt = System.currentTimeMillis()
        AppLog.d("VF", "Résolution $ref", mapOf(
            "lang" to language, "hlsOnly" to hlsOnly, "forceFrenchDub" to forceFrenchDub
        ))
        // Flags that are off are passed as null; hlsOnly sends format "hls" and forceFrenchDub
        // sends "1".
        val dto = try {
            api.resolveStream(
                tmdbId.toString(), type.value, season, episode, language,
                format = if (hlsOnly) "hls" else null,
                forceFrenchDub = if (forceFrenchDub) "1" else null
            )
        } catch (e: HttpException) {
            // Only a 403 whose body parses as JSON with code PREMIUM_REQUIRED becomes
            // PremiumRequiredException. Any other HTTP error, including a 403 with a different or
            // unreadable body, is logged and rethrown unchanged.
            if (e.code() == 403 && isPremiumRequired(e)) {
                AppLog.w("VF", "Refusé : titre réservé aux abonnés ($ref)")
                throw PremiumRequiredException()
            }
            AppLog.e("VF", "Échec HTTP ${e.code()} pour $ref", e)
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.e("VF", "Échec réseau pour $ref", e)
            throw e
        }

        val rawUrl = dto.streamUrl
        // runCatching wraps this throw and the ones below in Result.failure. The message is the
        // server's error text, or a default when error is null.
        if (rawUrl == null) {
            AppLog.w("VF", "Aucun flux pour $ref", mapOf("erreur" to dto.error))
            throw IllegalStateException(dto.error ?: "Aucun flux disponible pour ce titre pour le moment.")
        }
        if (dto.streamFormat == "iframe") {
            // Une iframe n'est pas lisible par le lecteur natif.
            AppLog.w("VF", "Flux iframe non lisible pour $ref", mapOf("provider" to dto.provider))
            throw IllegalStateException("Ce titre n'est pas lisible dans l'application pour le moment.")
        }
        // Any format other than "dash", including null or "hls", is treated as HLS, both here and
        // in the fallback option of mapSources.
        val isDash = dto.streamFormat == "dash"
        AppLog.d("VF", "Flux obtenu pour $ref en ${System.currentTimeMillis() - startedAt} ms", mapOf(
            "provider" to dto.provider, "format" to (dto.streamFormat ?: "hls"),
            "qualitéMax" to dto.maxQuality, "audio" to dto.audioLang,
            "dubFR" to dto.frenchDubAvailable, "dubFRqualité" to dto.frenchDubQuality,
            "audioFRconfirmé" to dto.audioConfirmedFrench,
            "sousTitres" to dto.allSubtitles?.size,
            "sources" to dto.sources?.joinToString { "${it.provider}/${it.streamFormat}/${it.maxQuality}" },
            "jeton" to (dto.hlsToken != null),
            "url" to AppLog.safeUrl(rawUrl)
        ))
        // language falls back to the requested one when the server sends no lang. The boolean
        // flags are true only when the server sent true, so null counts as false.
        StreamSource(
            streamUrl = rawUrl,
            language = dto.lang ?: language,
            subtitles = mapSubtitles(dto),
            format = if (isDash) StreamFormat.DASH else StreamFormat.HLS,
            provider = dto.provider,
            frenchDubAvailable = dto.frenchDubAvailable == true,
            frenchDubQuality = dto.frenchDubQuality,
            audioConfirmedFrench = dto.audioConfirmedFrench == true,
            sources = mapSources(dto, rawUrl, isDash)
        )
    }

    /**
     * Sources proposées par le serveur, dédoublonnées par (provider, format). Si aucune
     * n'est exploitable, on retombe sur la seule source retenue. [chosenUrl] sert à
     * marquer la sélection.
     */
    private fun mapSources(dto: VfDto, chosenUrl: String, chosenIsDash: Boolean): List<StreamOption> {
        // A source is kept only if it has a non-blank URL and a format of exactly "dash" or "hls".
        // recommended marks the entry whose URL equals the chosen URL. distinctBy keeps the first
        // entry for each (provider, format) pair. For example, two HLS entries with a null
        // provider both become "Source"/HLS, and the second is dropped even when its URL differs.
        val list = dto.sources.orEmpty().mapNotNull { s ->
            val url = s.streamUrl?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val format = when (s.streamFormat) { "dash" -> StreamFormat.DASH; "hls" -> StreamFormat.HLS; else -> null }
                ?: return@mapNotNull null
            StreamOption(
                provider = s.provider ?: "Source",
                streamUrl = url, format = format, maxQuality = s.maxQuality,
                audioLang = s.audioLang, audioConfirmedFrench = s.audioConfirmedFrench == true,
                recommended = url == chosenUrl
            )
        }.distinctBy { it.provider to it.format }
        // If the server listed no usable source, a single recommended option built from the
        // top-level response fields is returned instead.
        if (list.isNotEmpty()) return list
        // Repli : aucune source exploitable → la source retenue seule.
        return listOf(
            StreamOption(
                provider = dto.provider ?: "Source",
                streamUrl = chosenUrl,
                format = if (chosenIsDash) StreamFormat.DASH else StreamFormat.HLS,
                maxQuality = dto.maxQuality,
                audioLang = dto.audioLang,
                audioConfirmedFrench = dto.audioConfirmedFrench == true,
                recommended = true
            )
        )
    }

    /** Recharge uniquement les pistes de sous-titres ; null en cas d'échec. */
    suspend fun refreshSubtitles(
        tmdbId: Int,
        type: MediaType,
        season: Int,
        episode: Int,
        language: String,
        hlsOnly: Boolean,
        forceFrenchDub: Boolean
    ): List<SubtitleTrack>? = try {
        // The parameters are encoded exactly as in resolve. streamUrl and the iframe format are
        // not checked here, and any failure, including a 403, yields null rather than an
        // exception.
        val dto = api.resolveStream(
            tmdbId.toString(), type.value, season, episode, language,
            format = if (hlsOnly) "hls" else null,
            forceFrenchDub = if (forceFrenchDub) "1" else null
        )
        mapSubtitles(dto)
    } catch (e: CancellationException) { throw e } catch (_: Exception) { null }

    /**
     * Tracks without a URL are skipped. A missing lang defaults to "fr" and a missing label to
     * "Français".
     */
    private fun mapSubtitles(dto: VfDto): List<SubtitleTrack> =
        dto.allSubtitles.orEmpty().mapNotNull { s ->
            val url = s.url ?: return@mapNotNull null
            SubtitleTrack(
                language = s.lang ?: "fr",
                label = s.label ?: "Français",
                url = proxied(url, dto.hlsToken, path = "api/subtitle")
            )
        }

    /**
     * The error body is read as text and parsed as JSON. A missing body gives an empty string,
     * which fails parsing, and any read or parse failure returns false.
     */
    private fun isPremiumRequired(error: HttpException): Boolean = try {
        val body = error.response()?.errorBody()?.string().orEmpty()
        JSONObject(body).optString("code") == "PREMIUM_REQUIRED"
    } catch (_: Throwable) { false }

    /**
     * Réécriture en proxy : l'URL cible est encodée dans `?url=`, le jeton éventuel dans `&t=`.
     * Les URL `data:` sont renvoyées telles quelles.
     */
    private fun proxied(absoluteUrl: String, token: String?, path: String = "api/hls"): String {
        // data: URLs carry their content inline, so they are returned unchanged rather than sent
        // through the proxy.
        if (absoluteUrl.startsWith("data:")) return absoluteUrl
        val enc = URLEncoder.encode(absoluteUrl, StandardCharsets.UTF_8.name())
        // A null or blank token adds no t parameter.
        val tok = token?.takeIf { it.isNotBlank() }?.let { "&t=${URLEncoder.encode(it, StandardCharsets.UTF_8.name())}" }.orEmpty()
        // path is appended with no separator, so apiBaseUrl must end with a slash for the URL to
        // be well formed.
        return "${AppConfig.apiBaseUrl}$path?url=$enc$tok"
    }

    companion object {
        const val LANG_VF = "vf"
        const val LANG_VOSTFR = "vostfr"
    }
}
