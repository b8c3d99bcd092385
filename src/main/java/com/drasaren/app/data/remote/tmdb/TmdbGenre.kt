package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

// A genre of a title's details.
data class TmdbGenre(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") val name: String? = null,
)
