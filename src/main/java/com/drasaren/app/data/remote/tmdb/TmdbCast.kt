package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

// One cast member of a title's credits.
data class TmdbCast(
    @SerializedName("name") val name: String? = null,
    @SerializedName("character") val character: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
)
