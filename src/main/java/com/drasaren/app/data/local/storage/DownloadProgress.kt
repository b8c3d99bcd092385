/*
 * Reports a download's progress value alongside bytes received and an estimated total.
 */
package com.drasaren.app.data.local.storage

data class DownloadProgress(
    val progress:            Float,
    val bytesDownloaded:     Long,
    val estimatedTotalBytes: Long
)
