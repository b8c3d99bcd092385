/*
 * Gson model of one entry in ClerkClient's sessions list; both fields are nullable.
 */
package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

data class ClerkSession(
    @SerializedName("id") val id: String?,
    @SerializedName("status") val status: String?,
)
