package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// One comment.
data class CommentDto(
    @SerializedName("id") val id: String?,
    @SerializedName("profileName") val profileName: String?,
    @SerializedName("profileImage") val profileImage: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("createdAt") val createdAt: String?,
)
