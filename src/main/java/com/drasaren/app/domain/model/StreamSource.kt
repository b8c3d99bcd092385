package com.drasaren.app.domain.model

/**
 * Une source de lecture : [sources] est la liste des serveurs disponibles
 * pour le média.
 *
 * Les champs `streamUrl`/`language`/`subtitles`/`format` décrivent la source
 * principale.
 *
 * [provider] identifie l'origine des URLs de [sources], ou null si inconnue.
 *
 * [frenchDubAvailable] indique si un doublage VF est disponible,
 * [frenchDubQuality] la qualité de ce doublage. [audioConfirmedFrench]
 * indique si l'audio a été confirmé en français.
 */
data class StreamSource(
    val streamUrl: String,
    val language: String,
    val subtitles: List<SubtitleTrack>,
    val format: StreamFormat = StreamFormat.HLS,
    val provider: String? = null,
    val frenchDubAvailable: Boolean = false,
    val frenchDubQuality: Int? = null,
    val audioConfirmedFrench: Boolean = false,
    val sources: List<StreamOption> = emptyList(),
)
