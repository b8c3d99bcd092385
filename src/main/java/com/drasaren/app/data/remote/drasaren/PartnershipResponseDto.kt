package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Partners response: the current request, or an error message.
data class PartnershipResponseDto(
    @SerializedName("success") val success: Boolean?,
    @SerializedName("error") val error: String?,
    @SerializedName("request") val request: PartnershipRequestDto?,
)
