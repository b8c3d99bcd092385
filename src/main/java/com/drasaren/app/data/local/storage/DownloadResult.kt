/*
 * Pairs a downloaded file's local path with its size in bytes.
 */
package com.drasaren.app.data.local.storage

data class DownloadResult(
    val localFilePath: String,
    val sizeBytes:     Long
)
