package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

// The signed-in user of the account response.
data class MeUserDto(
    @SerializedName("email") val email: String?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("role") val role: String?,
)
