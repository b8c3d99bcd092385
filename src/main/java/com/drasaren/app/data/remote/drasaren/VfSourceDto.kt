package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

/**
 * Element du tableau `sources` de [VfDto].
 */
data class VfSourceDto(
    @SerializedName("provider")   val provider: String?,
    @SerializedName("streamUrl")  val streamUrl: String?,
    @SerializedName("streamFormat") val streamFormat: String?,
    @SerializedName("maxQuality") val maxQuality: Int? = null,
    @SerializedName("audioLang")  val audioLang: String? = null,
    @SerializedName("audioConfirmedFrench") val audioConfirmedFrench: Boolean? = null
)
