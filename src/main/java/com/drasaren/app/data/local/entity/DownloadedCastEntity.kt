package com.drasaren.app.data.local.entity

/**
 * Local cache of cast members (with portraits) for downloaded movies and series.
 */
data class DownloadedCastEntity(
    val id: Long = 0,
    val mediaTmdbId: Int,
    val mediaType: String,
    val name: String,
    val character: String,
    val profileLocalPath: String?,
    val orderIndex: Int = 0
)
