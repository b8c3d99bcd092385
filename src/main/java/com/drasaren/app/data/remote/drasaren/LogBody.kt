package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Client log entry; data values are sent as strings.
data class LogBody(
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: Map<String, String?>?,
    @SerializedName("level") val level: String,
    @SerializedName("scope") val scope: String,
)
