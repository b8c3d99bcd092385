/*
 * Gson-mapped body with name, imageUrl and pin; it carries the pin value itself, whereas
 * ProfileDto only reports hasPin.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

data class UpdateProfileBody(
    @SerializedName("name")     val name: String?,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("pin")      val pin: String?
)
