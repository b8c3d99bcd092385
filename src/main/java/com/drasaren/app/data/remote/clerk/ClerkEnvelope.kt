package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

/** Clerk wraps Frontend-API responses in ``{ response: ..., client: ..., errors: ... }``. */
data class ClerkEnvelope<T>(
    @SerializedName("response") val response: T?,
    @SerializedName("client") val client: ClerkClient?,
    @SerializedName("errors") val errors: List<ClerkError>?,
)
