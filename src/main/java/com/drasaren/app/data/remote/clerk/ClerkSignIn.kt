/*
 * Gson model of a Clerk sign-in attempt; every field is nullable, so absent JSON keys become null.
 */
package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

data class ClerkSignIn(
    @SerializedName("id") val id: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("created_session_id") val createdSessionId: String?,
    @SerializedName("supported_first_factors") val supportedFirstFactors: List<ClerkFirstFactor>?,
)
