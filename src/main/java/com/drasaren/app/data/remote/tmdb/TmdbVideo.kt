package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

// A video of a title, e.g. a YouTube trailer.
data class TmdbVideo(
    @SerializedName("key") val key: String? = null,
    @SerializedName("site") val site: String? = null,
    @SerializedName("type") val type: String? = null,
)
