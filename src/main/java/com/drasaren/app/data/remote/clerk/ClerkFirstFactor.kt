package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

/** One entry of a sign-in's supported first-factor strategies. */
data class ClerkFirstFactor(
    @SerializedName("strategy") val strategy: String?,
    @SerializedName("email_address_id") val emailAddressId: String?,
    @SerializedName("safe_identifier") val safeIdentifier: String?,
)
