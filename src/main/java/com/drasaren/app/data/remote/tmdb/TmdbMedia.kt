package com.drasaren.app.data.remote.tmdb

import com.google.gson.annotations.SerializedName

/**
 * A TMDB movie or series, as a list entry or with its details (credits, videos and similar are
 * only present through append_to_response). Movies carry title, series carry name.
 */
data class TmdbMedia(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("media_type") val mediaType: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("overview") val overview: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double? = null,
    @SerializedName("runtime") val runtime: Int? = null,
    @SerializedName("genre_ids") val genreIds: List<Int>? = null,
    @SerializedName("genres") val genres: List<TmdbGenre>? = null,
    @SerializedName("credits") val credits: TmdbCredits? = null,
    @SerializedName("seasons") val seasons: List<TmdbSeason>? = null,
    @SerializedName("number_of_seasons") val numberOfSeasons: Int? = null,
    @SerializedName("similar") val similar: TmdbPage? = null,
    @SerializedName("videos") val videos: TmdbVideos? = null,
)
