/*
 * Declares the Room database that holds downloaded titles, their episodes and their cast in three
 * tables, reached only through the download DAO.
 */
package com.drasaren.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.drasaren.app.data.local.dao.DownloadDao
import com.drasaren.app.data.local.entity.DownloadedCastEntity
import com.drasaren.app.data.local.entity.DownloadedEpisodeEntity
import com.drasaren.app.data.local.entity.DownloadedMediaEntity

@Database(
    entities = [DownloadedMediaEntity::class, DownloadedEpisodeEntity::class, DownloadedCastEntity::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao
}
