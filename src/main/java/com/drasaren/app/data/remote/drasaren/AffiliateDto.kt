package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Affiliate summary.
data class AffiliateDto(
    @SerializedName("code") val code: String?,
    @SerializedName("discount") val discount: Int?,
    @SerializedName("commission") val commission: Int?,
    @SerializedName("usageCount") val usageCount: Int?,
    @SerializedName("totalEarned") val totalEarned: Long?,
    @SerializedName("availableBalance") val availableBalance: Long?,
    @SerializedName("isActive") val isActive: Boolean?,
)
