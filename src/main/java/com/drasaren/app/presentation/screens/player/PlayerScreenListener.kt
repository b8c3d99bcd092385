/*
 * Turns ExoPlayer events into writes on caller-owned Compose state and into calls on
 * PlayerViewModel. An error is first logged with HTTP detail taken from its cause chain. It then
 * meets, in order, a delayed re-prepare on HTTP 429, a DASH-to-HLS switch, and finally a message
 * in playbackError. State callbacks keep the buffering, duration, playing and track-version values
 * current, log the first ready state once, and save progress through saveProgressNow when playback
 * stops or ends. A new audio session gets a new LoudnessEnhancer.
 */
package com.drasaren.app.presentation.screens.player

import android.media.audiofx.LoudnessEnhancer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.drasaren.app.core.AppLog
import com.drasaren.app.domain.model.StreamFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlayerScreenListener(
    private val viewModel: PlayerViewModel,
    private val exoPlayer: ExoPlayer,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val rateLimitRetries: MutableIntState,
    private val playbackError: MutableState<String?>,
    private val saveProgressNow: () -> Unit,
    private val isBuffering: MutableState<Boolean>,
    private val duration: MutableLongState,
    private val readyLogged: MutableState<Boolean>,
    private val tracksVersion: MutableIntState,
    private val isPlaying: MutableState<Boolean>,
    private val loudnessEnhancer: MutableState<LoudnessEnhancer?>
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // Limite de débit (429) : on ne tente pas le fallback DASH→HLS ;
        // on patiente (Retry-After borné à 1–15 s, 5 s par défaut) puis on
        // relance, au plus 3 fois.
        val isConnectionError = error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
            error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
        // Source is read once, at error time, and the delayed retry below reuses this snapshot
        // even if the state changes during the wait.
        val source = viewModel.state.value.source
        // The sequence starts at error and follows HttpErrorCause until it yields null, keeping
        // the first element InvalidResponseCodeFilter accepts; when none matches, http is null and
        // every http field logged below is null.
        val http = generateSequence(error, HttpErrorCause)
            .firstOrNull(InvalidResponseCodeFilter) as HttpDataSource.InvalidResponseCodeException?
        AppLog.e(
            source?.format?.name ?: "PLAYER",
            "Erreur ExoPlayer ${error.errorCodeName}",
            error,
            mapOf(
                "code" to error.errorCode,
                "position" to "${exoPlayer.currentPosition / 1000}s",
                "provider" to source?.provider,
                // ⭐ détail HTTP de l'exception (statut, hôte, corps, en-têtes).
                "httpStatut" to http?.responseCode,
                "httpHôte" to http?.dataSpec?.uri?.host,
                "httpCorps" to http?.responseBody?.let { String(it, Charsets.UTF_8).take(200) },
                "httpEntêtes" to http?.headerFields?.entries
                    ?.filter { it.key?.lowercase() in setOf("server", "content-type", "cf-ray", "retry-after") }
                    ?.associate { (it.key ?: "") to it.value.joinToString() },
                "httpUrl" to AppLog.safeUrl(http?.dataSpec?.uri?.toString()),
                "url" to AppLog.safeUrl(source?.streamUrl)
            )
        )
        val rateLimited = http?.responseCode == 429
        // The counter is shared state, so the three-try cap spans every error this listener sees,
        // not each error; a fourth 429 falls through to the fallback and message steps.
        if (rateLimited && rateLimitRetries.intValue < 3) {
            // Example: Retry-After "30" gives 15 s and "0" gives 1 s, while a missing or
            // non-numeric value such as a date gives 5 s; only the header's first value is read.
            rateLimitRetries.intValue++
            val retryDelaySec = http?.headerFields?.entries
                ?.firstOrNull { it.key.equals("Retry-After", ignoreCase = true) }
                ?.value?.firstOrNull()?.trim()?.toLongOrNull()
                ?.coerceIn(1L, 15L) ?: 5L
            AppLog.w(source?.format?.name ?: "PLAYER",
                "Limite de débit (429) : nouvelle tentative dans ${retryDelaySec}s",
                mapOf("essai" to "${rateLimitRetries.intValue}/3"))
            scope.launch {
                kotlinx.coroutines.delay(retryDelaySec * 1000)
                viewModel.onRetry()
                // With no source only onRetry runs, and the player is not re-prepared.
                source?.let { src ->
                    exoPlayer.setMediaItem(PlaybackSourceFactory.buildMediaItem(src))
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                }
            }
            return
        }
        // ⭐ Fallback automatique DASH → HLS. Hors erreur de connexion, un
        // flux DASH en échec bascule sur la variante HLS et on retente à la
        // même position de lecture, sans que l'utilisateur ait à rien faire.
        if (!isConnectionError &&
            source?.format == StreamFormat.DASH &&
            viewModel.fallbackToHls((exoPlayer.currentPosition / 1000).toInt())
        ) {
            // Reached only when fallbackToHls accepted the switch; the position goes in whole
            // seconds, so 83450 ms becomes 83, and a false result falls through to the message.
            return
        }
        // Only connection failure and timeout get the connectivity text; every other code,
        // including a 429 past its third retry, gets the generic text.
        playbackError.value = when (error.errorCode) {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
                "Connexion impossible. Vérifiez votre connexion Internet puis réessayez."
            else -> "La lecture de ce flux a échoué. Réessayez dans un instant."
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        isBuffering.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) {
            // exoPlayer.duration is negative (C.TIME_UNSET) while unknown, so it is clamped to 0;
            // the value is refreshed on each READY.
            duration.longValue = exoPlayer.duration.coerceAtLeast(0)
            // The flag is never cleared here, so the details are logged only on a READY seen while
            // it is still false.
            if (!readyLogged.value) {
                readyLogged.value = true
                val source = viewModel.state.value.source
                val tracks = exoPlayer.currentTracks
                // Each audio group becomes its first format's language or "?", with "*" added for
                // a selected group, e.g. ["fr*", "en"].
                val audioTracks = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
                    .map { "${it.mediaTrackGroup.getFormat(0).language ?: "?"}${if (it.isSelected) "*" else ""}" }
                AppLog.d(source?.format?.name ?: "PLAYER", "Lecture prête",
                    mapOf("durée" to "${duration.longValue / 1000}s",
                        "vidéo" to "${exoPlayer.videoSize.width}x${exoPlayer.videoSize.height}",
                        "pistesAudio" to audioTracks,
                        "provider" to source?.provider))
            }
        }
        // Fin naturelle → on enregistre la position finale puis on
        // prévient le ViewModel.
        if (playbackState == Player.STATE_ENDED) {
            saveProgressNow()
            viewModel.onPlaybackEnded()
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Tracks itself is not stored; the counter gives readers a new value to observe on each
        // track change.
        tracksVersion.intValue += 1
    }

    override fun onIsPlayingChanged(isPlayingNow: Boolean) {
        // isPlaying also turns false when playback stalls to buffer, so progress is saved on those
        // stalls too, not only on pause.
        isPlaying.value = isPlayingNow
        // Enregistre la position dès que la lecture s'arrête.
        if (!isPlayingNow) saveProgressNow()
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        // Each enhancer is bound to one audio session, so the old one is released before any
        // replacement.
        loudnessEnhancer.value?.release()
        if (audioSessionId != 0) {
            try {
                // The gain stays at its default because the enhancer is only enabled; if the
                // constructor throws, the holder keeps its previous value and the error is only
                // logged.
                loudnessEnhancer.value = LoudnessEnhancer(audioSessionId).apply {
                    enabled = true
                }
            } catch (e: Exception) {
                AppLog.e("PLAYER", "Erreur LoudnessEnhancer", e)
            }
        }
    }
}
