/*
 * Turns a subtitle source into a list of timed cues. The text comes from a data URI, a local file
 * or an HTTP download, and is read on the IO dispatcher. It is then parsed as WebVTT or SRT
 * blocks. The result is sorted by start time for the binary search in activeAt. An empty result or
 * any failure other than cancellation yields null.
 */
package com.drasaren.app.presentation.screens.player

import android.util.Base64
import com.drasaren.app.core.AppLog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Charge un sous-titre (WebVTT / SRT) en répliques.
 */
internal object SubtitleLoader {

    /**
     * Hours are optional, and the fraction may follow a dot or a comma and has one to three
     * digits, so both "01:02.5" and "1:02:03,400" match.
     */
    private val TIME = Regex("""(?:(\d+):)?(\d{1,2}):(\d{2})[.,](\d{1,3})""")
    private val TAGS = Regex("<[^>]+>")

    suspend fun load(url: String): List<SubtitleCue>? = withContext(Dispatchers.IO) {
        try {
            val start = System.currentTimeMillis()
            val raw = when {
                url.startsWith("data:") -> decodeDataUri(url)
                url.startsWith("file:") || url.startsWith("/") -> File(
                    url.removePrefix("file://").removePrefix("file:"),
                ).readText(Charsets.UTF_8)
                else -> download(url)
            }
            val cues = parseVtt(raw)
            AppLog.d(
                "PLAYER", "Sous-titre chargé", mapOf(
                    "répliques" to cues.size,
                    "durée" to "${System.currentTimeMillis() - start} ms",
                    "url" to AppLog.safeUrl(url),
                ),
            )
            // No cues is reported as null, the same as a failure, so callers need only one check.
            cues.takeIf { it.isNotEmpty() }
        } catch (error: CancellationException) {
            throw error // ne jamais avaler l'annulation de coroutine
        } catch (error: Exception) {
            AppLog.e("PLAYER", "Échec du chargement du sous-titre", error, mapOf("url" to AppLog.safeUrl(url)))
            null
        }
    }

    private fun download(url: String): String {
        val cnx = URL(url).openConnection() as HttpURLConnection
        try {
            cnx.connectTimeout = 10_000
            cnx.readTimeout = 20_000
            cnx.instanceFollowRedirects = true
            val code = cnx.responseCode
            // A non-2xx status throws here, and load turns that into null.
            check(code in 200..299) { "HTTP $code" }
            return cnx.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            cnx.disconnect()
        }
    }

    /** data:…;base64,… ou data:…,… (contenu éventuellement percent-encodé). */
    private fun decodeDataUri(uri: String): String {
        val header = uri.substringBefore(',')
        val payload = uri.substringAfter(',')
        return if (header.contains("base64", ignoreCase = true)) {
            String(Base64.decode(payload, Base64.DEFAULT), Charsets.UTF_8)
        } else {
            URLDecoder.decode(payload, "UTF-8")
        }
    }

    /** Parse WebVTT et SRT : blocs séparés par des lignes vides, tag `-->`. */
    internal fun parseVtt(raw: String): List<SubtitleCue> {
        val cues = ArrayList<SubtitleCue>()
        // Dropping CR lets CRLF files split on blank lines, and removing a leading BOM keeps the
        // first line clean.
        val text = raw.replace("\r", "").removePrefix("\uFEFF")
        for (block in text.split(Regex("\n{2,}"))) {
            val lines = block.split('\n')
            // The timing line is searched for because an SRT index or a VTT cue id may come before
            // it. Blocks without "-->", such as the WEBVTT header, are skipped.
            val timeIdx = lines.indexOfFirst { it.contains("-->") }
            if (timeIdx < 0) continue
            val parts = lines[timeIdx].split("-->").map { it.trim() }
            val startMs = parseTime(parts.getOrNull(0) ?: "") ?: continue
            // This drops VTT cue settings after the end time, so "00:05.000 line:90%" becomes
            // "00:05.000".
            val endMs = parseTime((parts.getOrNull(1) ?: "").substringBefore(' ')) ?: continue
            val body = lines.drop(timeIdx + 1)
                .joinToString("\n") {
                    TAGS.replace(it, "")
                        .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ")
                        .trim()
                }
                .trim()
            // A cue whose text is empty once tags are stripped is dropped.
            if (body.isNotEmpty()) cues += SubtitleCue(startMs, endMs, body)
        }
        return cues.sortedBy { it.startMs }
    }

    private fun parseTime(value: String): Long? {
        val m = TIME.matchEntire(value.trim()) ?: return null
        val h = m.groupValues[1].ifEmpty { "0" }.toLong()
        val min = m.groupValues[2].toLong()
        val sec = m.groupValues[3].toLong()
        // The fraction is padded on the right, so "4" means 400 ms. "1:02:03,4" gives
        // ((1*60+2)*60+3)*1000+400 = 3723400.
        val ms = m.groupValues[4].padEnd(3, '0').take(3).toLong()
        return ((h * 60 + min) * 60 + sec) * 1000 + ms
    }
}
