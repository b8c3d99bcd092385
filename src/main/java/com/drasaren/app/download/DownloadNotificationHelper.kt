package com.drasaren.app.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.drasaren.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.math.roundToInt

/** Builds and posts the download notifications (progress of the foreground service, completions). */
class DownloadNotificationHelper @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Téléchargements", NotificationManager.IMPORTANCE_LOW).apply {
                    description = "Progression et fin des téléchargements hors ligne"
                }
            )
        }
    }

    /**
     * The ongoing notification of the foreground service: [activeCount] downloads, overall
     * [progress] from 0 to 1, or null while unknown.
     */
    fun buildProgressNotification(activeCount: Int, progress: Float?): Notification {
        val title = if (activeCount > 1) "$activeCount téléchargements en cours" else "Téléchargement en cours"
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(progress?.let { "${(it * 100).roundToInt()} %" } ?: "Préparation…")
            .setProgress(100, ((progress ?: 0f) * 100).roundToInt(), progress == null)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setContentIntent(openAppIntent())
            .build()
    }

    fun buildCompletedNotification(title: String): Notification =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Téléchargement terminé")
            .setContentText(title)
            .setAutoCancel(true)
            .setContentIntent(openAppIntent())
            .build()

    fun notify(id: Int, notification: Notification) {
        // Without the notification permission (Android 13+) the system drops it; nothing to do.
        runCatching { manager.notify(id, notification) }
    }

    private fun openAppIntent(): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }

    companion object {
        const val CHANNEL_ID = "downloads"
        /** Id of the foreground service's notification (completions use 41002). */
        const val PROGRESS_NOTIFICATION_ID = 41001
    }
}
