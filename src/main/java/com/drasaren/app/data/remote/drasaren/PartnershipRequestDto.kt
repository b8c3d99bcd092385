package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// A partnership request; status is "pending", "approved" or "rejected".
data class PartnershipRequestDto(
    @SerializedName("id") val id: String?,
    @SerializedName("reason") val reason: String?,
    @SerializedName("estimatedReach") val estimatedReach: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("rejectionReason") val rejectionReason: String?,
    @SerializedName("createdAt") val createdAt: String?,
)
