package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

/**
 * [completed]/[nextSeason]/[nextEpisode] may be absent and then default to null.
 */
data class HistoryDto(
    @SerializedName("mediaId")
    val mediaId: String?,
    @SerializedName("mediaType")
    val mediaType: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("posterPath")
    val posterPath: String?,
    @SerializedName("progress")
    val progress: Int?,
    @SerializedName("duration")
    val duration: Int?,
    @SerializedName("season")
    val season: Int?,
    @SerializedName("episode")
    val episode: Int?,
    @SerializedName("completed")
    val completed: Boolean? = null,
    @SerializedName("nextSeason")
    val nextSeason: Int? = null,
    @SerializedName("nextEpisode")
    val nextEpisode: Int? = null
)
