package com.drasaren.app.presentation.screens.player

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.upstream.ParsingLoadable
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.io.readBytes

/**
 * Parser MPD tolérant.
 *
 * Un MPD peut contenir un `&` nu dans un attribut au lieu de `&amp;`, ce qui le rend
 * XML invalide.
 *
 * On délègue donc à [DashManifestParser], mais on répare d'abord le flux : on échappe tout
 * `&` qui n'est PAS déjà une référence d'entité valide (amp/lt/gt/quot/apos ou numérique)
 * en `&amp;`. Un `&` déjà correct reste intact (lookahead négatif).
 */
class LenientDashManifestParser : ParsingLoadable.Parser<DashManifest> {
    private val delegate = DashManifestParser()

    override fun parse(
        uri: Uri,
        inputStream: InputStream,
    ): DashManifest {
        // The whole manifest is buffered in memory and decoded as UTF-8 before the repair.
        val raw = inputStream.readBytes().toString(Charsets.UTF_8)
        val repaired = BARE_AMPERSAND.replace(raw, "&amp;")
        return delegate.parse(uri, ByteArrayInputStream(repaired.toByteArray(Charsets.UTF_8)))
    }

    private companion object {
        /**
         * "a=1&b=2" becomes "a=1&amp;b=2", while "&amp;", "&#60;" and "&#x3C;" stay as they are.
         * Other named entities such as "&nbsp;" are escaped too.
         */
        val BARE_AMPERSAND = "&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)".toRegex()
    }
}
