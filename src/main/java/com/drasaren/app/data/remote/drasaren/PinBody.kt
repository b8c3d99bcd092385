package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// PIN sent to the profile check.
data class PinBody(
    @SerializedName("pin") val pin: String,
)
