package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

/**
 * A season: a summary inside a series' details, or the season details with its episodes.
 */
data class TmdbSeason(
    @SerializedName("season_number") val seasonNumber: Int,
    @SerializedName("name") val name: String? = null,
    @SerializedName("episode_count") val episodeCount: Int = 0,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("air_date") val airDate: String? = null,
    @SerializedName("episodes") val episodes: List<TmdbEpisode>? = null,
)
