package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

// One episode of a season's details.
data class TmdbEpisode(
    @SerializedName("episode_number") val episodeNumber: Int,
    @SerializedName("name") val name: String? = null,
    @SerializedName("overview") val overview: String? = null,
    @SerializedName("still_path") val stillPath: String? = null,
    @SerializedName("runtime") val runtime: Int? = null,
)
