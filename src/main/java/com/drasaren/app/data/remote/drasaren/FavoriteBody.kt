/*
 * Gson-mapped payload pairing a profile ID with a media ID; mediaType defaults to null.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

data class FavoriteBody(
    @SerializedName("profileId")
    val profileId: String,
    @SerializedName("mediaId")
    val mediaId: String,
    @SerializedName("mediaType")
    val mediaType: String? = null
)
