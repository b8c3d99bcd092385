package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// App review request body.
data class AppReviewBody(
    @SerializedName("rating") val rating: Int,
    @SerializedName("comment") val comment: String,
)
