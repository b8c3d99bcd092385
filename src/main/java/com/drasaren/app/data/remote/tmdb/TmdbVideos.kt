/*
 * Gson model for a response whose optional video list sits under the JSON "results" key.
 */
package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

data class TmdbVideos(@SerializedName("results") val results: List<TmdbVideo>? = null)
