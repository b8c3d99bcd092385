package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Payment page link.
data class PaymentLinkDto(
    @SerializedName("url") val url: String?,
)
