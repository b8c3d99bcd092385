package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// AI-search request body.
data class AiSearchBody(
    @SerializedName("prompt") val prompt: String,
)
