package com.drasaren.app.data.remote.drasaren

import com.drasaren.app.data.remote.tmdb.TmdbMedia
import com.google.gson.annotations.SerializedName

// AI-search response. `results` are TMDB media items.
data class AiSearchDto(
    @SerializedName("answer") val answer: String?,
    @SerializedName("poweredBy") val poweredBy: String?,
    @SerializedName("results") val results: List<TmdbMedia>?,
)
