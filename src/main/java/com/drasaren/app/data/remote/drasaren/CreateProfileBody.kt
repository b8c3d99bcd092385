package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Create-profile request. `pin` is optional.
data class CreateProfileBody(
    @SerializedName("name") val name: String,
    @SerializedName("imageUrl") val imageUrl: String,
    @SerializedName("pin") val pin: String?,
)
