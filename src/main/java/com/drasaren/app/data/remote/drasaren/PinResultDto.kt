package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Outcome of a PIN check; null when the field is missing.
data class PinResultDto(
    @SerializedName("success") val success: Boolean?,
)
