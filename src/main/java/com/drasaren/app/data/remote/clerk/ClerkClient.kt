/*
 * Gson model of the client object inside each ClerkEnvelope; all three fields are nullable.
 */
package com.drasaren.app.data.remote.clerk

import com.google.gson.annotations.SerializedName

data class ClerkClient(
    @SerializedName("id") val id: String?,
    @SerializedName("last_active_session_id") val lastActiveSessionId: String?,
    @SerializedName("sessions") val sessions: List<ClerkSession>?,
)
