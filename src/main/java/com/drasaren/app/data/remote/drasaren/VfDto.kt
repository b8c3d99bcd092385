/*
 * Holds the Gson-parsed response that describes a playable stream: its URL and format, provider,
 * quality and audio-language flags, subtitles, an optional token, a list of alternative
 * VfSourceDto sources, and an error string.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable because Gson fills in only the keys present in the JSON. Not every
 * parameter has a default, so there is no no-arg constructor; Gson builds the object without
 * running the constructor, the Kotlin defaults are skipped, and absent keys stay null.
 */
data class VfDto(
    @SerializedName("streamUrl")            val streamUrl: String?,
    @SerializedName("streamFormat")         val streamFormat: String? = null,
    @SerializedName("provider")             val provider: String? = null,
    @SerializedName("maxQuality")           val maxQuality: Int? = null,
    @SerializedName("audioLang")            val audioLang: String? = null,
    @SerializedName("frenchDubAvailable")   val frenchDubAvailable: Boolean? = null,
    @SerializedName("frenchDubQuality")     val frenchDubQuality: Int? = null,
    @SerializedName("audioConfirmedFrench") val audioConfirmedFrench: Boolean? = null,
    @SerializedName("lang")                 val lang: String?,
    @SerializedName("allSubtitles")         val allSubtitles: List<SubtitleDto>?,
    /**
     * Jeton renvoye avec le flux. Absent -> null.
     */
    @SerializedName("hlsToken")             val hlsToken: String? = null,
    /**
     * Liste des sources disponibles. `null` si absente.
     */
    @SerializedName("sources")              val sources: List<VfSourceDto>? = null,
    @SerializedName("error")                val error: String?
)
