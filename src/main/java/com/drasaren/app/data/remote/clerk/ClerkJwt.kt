package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

/** A session JWT returned by Clerk. */
data class ClerkJwt(
    @SerializedName("jwt") val jwt: String?,
)
