package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

// The jwt is either at the top level or nested under "response".
data class ClerkTokenEnvelope(
    @SerializedName("jwt") val jwt: String?,
    @SerializedName("response") val response: ClerkJwt?,
) {
    /**
     * A top-level jwt wins over the nested one when both are present.
     */
    val token: String? get() = jwt ?: response?.jwt
}
