package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

// Credits appended to a title's details.
data class TmdbCredits(
    @SerializedName("cast") val cast: List<TmdbCast>? = null,
)
