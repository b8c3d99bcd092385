/*
 * Holds one download's byte counts and speed, and turns them into labels with binary units and
 * French number formatting; sizeLabel adds the estimated total only when it is known (above zero).
 */
package com.drasaren.app.data.repository

import java.util.Locale

data class DownloadStats(
    val bytesDownloaded: Long,
    val estimatedTotalBytes: Long,
    val bytesPerSecond: Long,
) {
    fun sizeLabel(): String =
        if (estimatedTotalBytes > 0L) {
            formatBytes(bytesDownloaded) + " / ~" + formatBytes(estimatedTotalBytes)
        } else {
            formatBytes(bytesDownloaded)
        }

    /**
     * Returns null when the speed is zero or negative, so no speed label is shown.
     */
    fun speedLabel(): String? =
        bytesPerSecond.takeIf { it > 0L }?.let { formatBytes(it) + "/s" }

    /**
     * Example: 5242880 bytes gives mb = 5.0 and so "5,0 Mo", with a comma as the decimal separator
     * under Locale.FRANCE.
     */
    private fun formatBytes(bytes: Long): String {
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            gb >= 1.0 -> String.format(Locale.FRANCE, "%.2f Go", gb)
            mb >= 1.0 -> String.format(Locale.FRANCE, "%.1f Mo", mb)
            else -> String.format(Locale.FRANCE, "%.0f Ko", kb)
        }
    }
}
