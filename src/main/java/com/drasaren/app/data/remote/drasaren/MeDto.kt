package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// Account response: user, subscription status and affiliate summary.
data class MeDto(
    @SerializedName("user") val user: MeUserDto?,
    @SerializedName("subscription") val subscription: SubscriptionStatusDto?,
    @SerializedName("affiliate") val affiliate: AffiliateDto?,
)
