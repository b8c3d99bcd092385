/*
 * Carries one profile parsed from JSON by Gson; every field is nullable, so callers must handle
 * missing values.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

data class ProfileDto(
    @SerializedName("id")       val id: String?,
    @SerializedName("name")     val name: String?,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("hasPin")   val hasPin: Boolean?
)
