package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Request body for adding a comment.
data class CommentBody(
    @SerializedName("profileId") val profileId: String,
    @SerializedName("profileName") val profileName: String,
    @SerializedName("profileImage") val profileImage: String?,
    @SerializedName("mediaId") val mediaId: String,
    @SerializedName("mediaType") val mediaType: String,
    @SerializedName("content") val content: String,
)
