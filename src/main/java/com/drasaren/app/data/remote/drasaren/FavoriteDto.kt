/*
 * Gson-mapped favorite item; either field stays null when the JSON omits it.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

data class FavoriteDto(
    @SerializedName("mediaId")
    val mediaId: String?,
    @SerializedName("mediaType")
    val mediaType: String?
)
