package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

/**
 * One page of TMDB results; null when the response has no "results" field.
 */
data class TmdbPage(
    @SerializedName("page") val page: Int? = null,
    @SerializedName("total_pages") val totalPages: Int? = null,
    @SerializedName("results") val results: List<TmdbMedia>? = null,
)
