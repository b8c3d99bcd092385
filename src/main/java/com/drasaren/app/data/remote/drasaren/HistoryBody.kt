/*
 * Gson-mapped progress payload for one profile and media item, carrying title, poster, progress,
 * duration and episode position.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

/**
 * Only posterPath, season and episode accept null; every other field must be supplied.
 */
data class HistoryBody(
    @SerializedName("profileId")
    val profileId: String,
    @SerializedName("mediaId")
    val mediaId: String,
    @SerializedName("mediaType")
    val mediaType: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("posterPath")
    val posterPath: String?,
    @SerializedName("progress")
    val progress: Int,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("season")
    val season: Int?,
    @SerializedName("episode")
    val episode: Int?
)
