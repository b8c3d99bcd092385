/*
 * One subtitle track read from JSON via Gson: lang, label and url, each nullable.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

data class SubtitleDto(
    @SerializedName("lang")  val lang: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("url")   val url: String?
)
