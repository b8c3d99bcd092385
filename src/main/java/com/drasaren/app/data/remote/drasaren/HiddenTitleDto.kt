package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

/** One hidden title (the `hidden` array of [HiddenCatalogueDto]). */
data class HiddenTitleDto(
    @SerializedName("tmdbId")
    val tmdbId: String?,
    @SerializedName("mediaType")
    val mediaType: String?,
)
