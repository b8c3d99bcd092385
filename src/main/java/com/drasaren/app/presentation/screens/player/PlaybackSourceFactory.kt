/*
 * Turns a stream source into a Media3 media item and supplies the source factory that plays it.
 * The MIME type set by buildMediaItem is what mediaSourceFactory later reads to send DASH items to
 * a DASH factory with its own manifest parser, so the two functions must agree. File URIs carry no
 * MIME type, so they always take the default path.
 */
package com.drasaren.app.presentation.screens.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.drasaren.app.domain.model.StreamFormat
import com.drasaren.app.domain.model.StreamSource

/** Construit ce que le lecteur Media3 lit pour une [StreamSource]. */
object PlaybackSourceFactory {
    /**
     * Le type MIME suit le format du flux (DASH ou HLS). Un fichier téléchargé (`file://`) n'en
     * reçoit pas : Media3 le reconnaît à son extension (`playlist.m3u8` ou `.mp4`).
     */
    fun buildMediaItem(source: StreamSource): MediaItem {
        val builder = MediaItem.Builder().setUri(source.streamUrl)
        // The prefix test ignores case, so "FILE:" URIs also skip the MIME type.
        if (!source.streamUrl.startsWith("file:", ignoreCase = true)) {
            builder.setMimeType(
                when (source.format) {
                    StreamFormat.DASH -> MimeTypes.APPLICATION_MPD
                    StreamFormat.HLS -> MimeTypes.APPLICATION_M3U8
                },
            )
        }
        return builder.build()
    }

    /** Les manifestes DASH passent par [LenientDashManifestParser] ; le reste par la fabrique par défaut. */
    fun mediaSourceFactory(context: Context): MediaSource.Factory {
        val default = DefaultMediaSourceFactory(context)
        val dash = DashMediaSource.Factory(DefaultDataSource.Factory(context))
            .setManifestParser(LenientDashManifestParser())
        // Every Factory method except createMediaSource is delegated to the default factory, so a
        // setting applied through this wrapper reaches only the default factory and never the DASH
        // one.
        return object : MediaSource.Factory by default {
            override fun createMediaSource(mediaItem: MediaItem): MediaSource =
                if (mediaItem.localConfiguration?.mimeType == MimeTypes.APPLICATION_MPD) {
                    dash.createMediaSource(mediaItem)
                } else {
                    default.createMediaSource(mediaItem)
                }
        }
    }
}
