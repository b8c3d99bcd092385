package com.drasaren.app.presentation.screens.player

import androidx.media3.common.C
import androidx.media3.common.Tracks
import com.drasaren.app.domain.model.StreamSource
import com.drasaren.app.domain.model.SubtitleTrack
import java.util.Locale

/** (speed, label) pairs for the playback-speed section. */
val SPEED_CHOICES: List<Pair<Float, String>> = listOf(
    0.5f to "0.5x",
    0.75f to "0.75x",
    1.0f to "Normal (1x)",
    1.25f to "1.25x",
    1.5f to "1.5x",
    2f to "2x",
)

/** Every supported video track with a known height, flattened from all video groups. */
internal fun Tracks.videoRefs(): List<TrackRef> =
    groups.filter { it.type == C.TRACK_TYPE_VIDEO }
        .flatMap { g -> (0 until g.length).filter { g.isTrackSupported(it) }.map { TrackRef(g, it) } }
        .filter { it.group.getTrackFormat(it.index).height > 0 }

/** Distinct available video heights, highest first. */
internal fun Tracks.videoHeights(): List<Int> =
    videoRefs().map { it.group.getTrackFormat(it.index).height }.distinct().sortedDescending()

/** The track to force for [height]: the highest-bitrate one at that height. */
internal fun Tracks.bestVideoTrack(height: Int): TrackRef? =
    videoRefs()
        .filter { it.group.getTrackFormat(it.index).height == height }
        .maxByOrNull { it.group.getTrackFormat(it.index).bitrate }

/** Flattened supported audio tracks, in group order. */
internal fun Tracks.audioRefs(): List<TrackRef> =
    groups.filter { it.type == C.TRACK_TYPE_AUDIO }
        .flatMap { g -> (0 until g.length).filter { g.isTrackSupported(it) }.map { TrackRef(g, it) } }

/**
 * Two subtitles with the same language and label share a key, so selection cannot tell them apart.
 */
internal fun SubtitleTrack.key(): String = "$language|$label"

internal fun SubtitleTrack.isFrench(): Boolean =
    language.lowercase().startsWith("fr") || label.lowercase().contains("fran") || label.lowercase().contains("french")

internal fun languageLabel(code: String?): String {
    if (code.isNullOrBlank() || code == "und") return "Piste audio"
    // Locale returns the code itself for an unknown language, so such codes fall through to the
    // uppercased code, e.g. "xx" becomes "XX"; known ones get their French name capitalized.
    val name = Locale(code).getDisplayLanguage(Locale.FRENCH).takeIf { it.isNotBlank() && !it.equals(code, true) }
    return name?.replaceFirstChar { it.uppercase() } ?: code.uppercase()
}

/**
 * Builds the settings-panel data from live player state: quality heights and audio tracks from
 * [tracks], dub audio choices and subtitles from [source].
 */
internal fun buildSettingsData(
    tracks: Tracks,
    source: StreamSource,
    selectedQualityHeight: Int,
    activeSubtitleKey: String?,
    subtitlesLoading: Boolean,
    speed: Float,
): PlayerSettingsData {
    // Quality: "Auto" plus each distinct rendition height.
    val quality = buildList {
        // Height 0 stands for Auto, so the "0" id and the Auto flag stay in step.
        add(SettingsChoice("0", "Auto", selectedQualityHeight == 0))
        tracks.videoHeights().forEach { h -> add(SettingsChoice(h.toString(), "${h}p", selectedQualityHeight == h)) }
    }
    // Audio: if the player exposes more than one audio track, list them all.
    val audioRefs = tracks.audioRefs()
    val audio = if (audioRefs.size > 1) {
        audioRefs.mapIndexed { i, ref ->
            val format = ref.group.getTrackFormat(ref.index)
            val label = format.label?.takeIf { it.isNotBlank() } ?: languageLabel(format.language)
            // The index is the position in the flattened audioRefs list, so resolving "track:i"
            // must rebuild that list in the same order.
            SettingsChoice("track:$i", label, ref.group.isTrackSelected(ref.index))
        }
    } else {
        // Otherwise offer original / French dub when the source has a dub and isn't a local file.
        if (source.frenchDubAvailable && !source.streamUrl.startsWith("file:", ignoreCase = true)) {
            // A dub quality of 720 gives "French dub (720p)"; with no quality the suffix is empty.
            val sub = source.frenchDubQuality?.let { " (${it}p)" } ?: ""
            listOf(
                SettingsChoice("dub:orig", "Original Audio", !source.audioConfirmedFrench),
                SettingsChoice("dub:fr", "French dub$sub", source.audioConfirmedFrench),
            )
        } else {
            listOf(SettingsChoice("dub:orig",
                if (source.audioConfirmedFrench) "Français" else "Original Audio", true))
        }
    }
    // Subtitles: skip the section entirely if there are none. "Off" lets users hide them.
    val subtitles = if (source.subtitles.isEmpty()) emptyList() else buildList {
        // A null key means subtitles are off.
        add(SettingsChoice("off", "Off", activeSubtitleKey == null))
        source.subtitles.forEach { t -> add(SettingsChoice("sub:${t.key()}", t.label, activeSubtitleKey == t.key())) }
    }
    // Ids come from Float.toString, e.g. "0.75". Matching uses exact float equality, so a speed
    // outside SPEED_CHOICES leaves nothing selected.
    val speedChoices = SPEED_CHOICES.map { (v, name) -> SettingsChoice(v.toString(), name, v == speed) }
    return PlayerSettingsData(quality, audio, subtitles, subtitlesLoading, speedChoices)
}
