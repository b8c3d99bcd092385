/*
 * Subscription record nested in SubscriptionStatusDto; expiresAt stays a raw string and amountPaid
 * a generic Number, both nullable.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

data class SubscriptionDto(
    @SerializedName("plan")       val plan: String?,
    @SerializedName("status")     val status: String?,
    @SerializedName("expiresAt")  val expiresAt: String?,
    @SerializedName("amountPaid") val amountPaid: Number?
)
