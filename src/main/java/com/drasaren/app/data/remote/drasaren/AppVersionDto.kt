package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// App version response: a version string and a URL.
data class AppVersionDto(
    @SerializedName("version") val version: String?,
    @SerializedName("url") val url: String?,
)
