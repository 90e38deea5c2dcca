/*
 * Builds and posts the app's notifications: an ongoing tracking notice showing elapsed time and
 * distance, a free-text error notice, and a GPS-off notice that links to location settings. Each
 * public method creates its Android channel on API 26+ before posting, because a notification
 * posted to a channel that does not exist is not shown. The tracking notice uses id 1 on a silent
 * low-importance channel. The error and GPS notices share one channel and one id, so each replaces
 * the other.
 */
package by.telvolin.business.tracker.tracker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.ui.splash.SplashActivity

class NotificationProvider(val context: Context) {

    companion object {
        /**
         * Id of the ongoing tracking notice; update reposts under it, replacing the previous one.
         */
        const val TRACKER_NOTIFICATION_ID = 1
        /**
         * Key of the boolean extra that is set true on the stop action's service intent.
         */
        const val CANCELLED_FROM_NOTIFICATION =
            "by.telvolin.business.tracker.location.started_from_notification"
        const val CHANNEL_ID = "BUSINESS_TRACKER"
        const val ERROR_CHANNEL_ID = "BUSINESS_ERROR_TRACKER"
        /**
         * Same string as ERROR_CHANNEL_ID, so GPS notices and error notices land on one channel.
         */
        const val GPS_ERROR_CHANNEL_ID = "BUSINESS_ERROR_TRACKER"

        const val TRACKER_ERROR_NOTIFICATION_ID = 2

        const val GPS_ERROR_NOTIFICATION_ID = 2
    }

    private var notificationManager: NotificationManager

    init {
        notificationManager =
            context.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Returns the same notification object it posts, so callers hold exactly what is shown.
     */
    fun update(time: String, distance: Float): Notification = buildNotification(time, distance)
        .also {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW
                )
                // disabling sound
                channel.setSound(null, null)
                // Creating an existing channel id again keeps the one channel and only refreshes
                // its name, so calling this on every update does not multiply channels.
                notificationManager.createNotificationChannel(channel)
            }
            // Posting under the same id each time replaces the shown notice in place rather than
            // stacking new ones.
            notificationManager.notify(TRACKER_NOTIFICATION_ID, it)
        }

    /**
     * Posted under id 2, which the GPS notice also uses, on the error channel, created here too on
     * API 26+ when no GPS notice has created it yet.
     */
    fun error(message: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(ERROR_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        notificationManager.notify(
            TRACKER_ERROR_NOTIFICATION_ID,
            buildNotification(message)
        )
    }

    /**
     * Formats location_notification_text with time and distance and adds open-app and stop
     * actions. It marks the notice ongoing so the user cannot swipe it away.
     */
    private fun buildNotification(time: String, distance: Float): Notification {
        // текст нотификации
        val text = context.resources.getString(
            R.string.location_notification_text,
            time,
            distance
        )

        // остановка трекинга из нотификации
        val stopIntent = Intent(context, TrackerService::class.java)
        stopIntent.putExtra(CANCELLED_FROM_NOTIFICATION, true)
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent takes
        // this intent's extras instead of a new one being made. Android 12+ requires a mutability
        // flag such as FLAG_IMMUTABLE on every PendingIntent.
        val stopPIntent = PendingIntent.getService(
            context,
            0,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // открытие приложения из нотификации
        val openAppIntent = Intent(context, SplashActivity::class.java)
        // The same PendingIntent serves both the open action and a tap on the notice body.
        val openAppPendingIntent = PendingIntent.getActivity(
            context,
            0,
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val builder =
            NotificationCompat
                .Builder(context, NotificationProvider.CHANNEL_ID)
                .addAction(
                    R.drawable.ic_cursor,
                    context.getString(R.string.location_notification_open),
                    openAppPendingIntent
                )
                .addAction(
                    R.drawable.ic_close,
                    context.getString(R.string.location_notification_stop),
                    stopPIntent
                )
                .setContentTitle(context.getString(R.string.location_notification_title))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.drawable.ic_gps)
                .setTicker(text)
                .setSound(null)
                .setWhen(System.currentTimeMillis())
                .setChannelId(NotificationProvider.CHANNEL_ID)
                .setContentIntent(openAppPendingIntent)

        // на api > 23 текст показывается через BigTextStyle, иначе как обычный текст
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val bigText = NotificationCompat.BigTextStyle()
                .bigText(text)

            builder.setStyle(bigText)
        } else {
            builder.setContentText(text)
        }

        return builder.build()
    }

    /**
     * The error notice is not ongoing, so the user can dismiss it; it has no actions and no tap
     * intent.
     */
    private fun buildNotification(errorText: String): Notification =
        NotificationCompat
            .Builder(context, ERROR_CHANNEL_ID)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(errorText)
            )
            .setContentTitle(context.getString(R.string.app_name))
            .setSmallIcon(R.drawable.ic_gps)
            .setTicker(errorText)
            .setWhen(System.currentTimeMillis())
            .setChannelId(ERROR_CHANNEL_ID)
            .build()

    /**
     * False posts the ongoing, sounding GPS-off notice whose tap opens location settings; true
     * cancels id 2.
     */
    fun updateNotificationLocationState(enable: Boolean) {
        if (!enable) {
            // Set on the builder for devices below API 26, and on the channel for 26+, where the
            // channel's sound is what plays.
            val notificationSound: Uri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val builder = NotificationCompat.Builder(
                context,
                ERROR_CHANNEL_ID
            )
            builder
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.please_enabled_gps_message))
                )
                .setSmallIcon(R.drawable.ic_gps)
                .setContentText(context.getString(R.string.please_enabled_gps))
                .setTicker(context.getString(R.string.please_enabled_gps_message))
                .setOngoing(true)
                .setSound(notificationSound)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setChannelId(ERROR_CHANNEL_ID)
                .setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        0,
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            val notification = builder.build()
            // Android fixes a channel's sound when the id is first created, so this sound takes
            // effect only if no earlier error() call created the channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    ERROR_CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.setSound(
                    notificationSound,
                    audioAttributes
                )
                notificationManager.createNotificationChannel(channel)
            }
            notificationManager.notify(
                GPS_ERROR_NOTIFICATION_ID,
                notification
            )
        } else {
            // Cancelling id 2 removes whatever notice holds it, including one posted by error().
            notificationManager.cancel(GPS_ERROR_NOTIFICATION_ID)
        }
    }
}
