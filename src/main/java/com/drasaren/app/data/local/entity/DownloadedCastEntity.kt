package com.drasaren.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local cache of cast members (with portraits) for downloaded movies and series.
 */
@Entity(tableName = "downloaded_cast")
data class DownloadedCastEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mediaTmdbId: Int,
    val mediaType: String,
    val name: String,
    val character: String,
    val profileLocalPath: String?,
    @ColumnInfo(name = "order") val orderIndex: Int = 0
)
