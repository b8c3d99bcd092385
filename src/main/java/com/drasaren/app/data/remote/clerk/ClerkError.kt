package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

/** One entry of a Clerk ``errors`` array. */
data class ClerkError(
    @SerializedName("message") val message: String?,
    @SerializedName("long_message") val longMessage: String?,
    @SerializedName("code") val code: String?,
)
