package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable; subscription may be absent even when other status fields are set.
 */
data class SubscriptionStatusDto(
    @SerializedName("hasActiveSubscription") val hasActiveSubscription: Boolean?,
    /** True when the active subscription is a trial; may be null. */
    @SerializedName("isTrialing")            val isTrialing: Boolean? = null,
    @SerializedName("accessState")           val accessState: String?,
    @SerializedName("subscription")          val subscription: SubscriptionDto?
)
