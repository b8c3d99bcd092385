/*
 * Gson wrapper for the hidden array; null when the key is absent.
 */
package com.drasaren.app.data.remote.drasaren

import com.google.gson.annotations.SerializedName

data class HiddenCatalogueDto(
    @SerializedName("hidden") val hidden: List<HiddenTitleDto>?,
)
