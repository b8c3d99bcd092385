package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Partnership request form.
data class PartnershipBody(
    @SerializedName("reason") val reason: String,
    @SerializedName("estimatedReach") val estimatedReach: String,
)
