/*
 * Builds the ongoing high-priority notification shown while location is collected in the
 * background, creates its silent channel on Android O and later, posts it under a fixed ID and
 * returns the same object. Its stop action starts LocationRequestService with
 * CANCELLED_FROM_NOTIFICATION set to true, and tapping the body opens SplashActivity.
 */
package by.telvolin.business.tracker.tracker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.ui.splash.SplashActivity

class LocationRequestNotificationProvider(val context: Context) {

  fun buildNotification(): Notification {
    val notificationManager =
      context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val intent = Intent(context, LocationRequestService::class.java)
    intent.putExtra(CANCELLED_FROM_NOTIFICATION, true)
    // FLAG_UPDATE_CURRENT writes this Intent's extras into any existing PendingIntent with the
    // same request code, so the true flag is always present. FLAG_IMMUTABLE stops the extras from
    // being altered when the intent is sent.
    val servicePendingIntent = PendingIntent.getService(
      context,
      0,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val notification: Notification = NotificationCompat.Builder(context, CHANNEL_ID)
      .addAction(
        R.drawable.ic_close,
        context.getString(R.string.location_notification_stop),
        servicePendingIntent
      )
      .setStyle(
        NotificationCompat.BigTextStyle()
          .bigText("Бизнес трекер работает в фоновом режиме, для получения вашей геолокации")
      )
      .setOngoing(true)
      .setContentTitle("Включен фоновый режим")
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setSmallIcon(R.drawable.ic_gps)
      .setSound(null)
      .setWhen(System.currentTimeMillis())
      .setChannelId(CHANNEL_ID)
      .setContentIntent(
        PendingIntent.getActivity(
          context,
          0,
          Intent(context, SplashActivity::class.java),
          PendingIntent.FLAG_IMMUTABLE
        )
      )
      .build()
    // Runs on every call; creating a channel whose ID already exists does not make a second one.
    // The null sound on the channel silences it on O and later, and the builder's setSound(null)
    // covers earlier versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(
        CHANNEL_ID,
        context.getString(R.string.app_name),
        NotificationManager.IMPORTANCE_HIGH
      )
      channel.setSound(null, null)
      notificationManager.createNotificationChannel(channel)
    }
    // Posted once the channel exists; on Android O and later, a notification whose channel does
    // not yet exist is not shown.
    notificationManager.notify(
      LOCATION_REQUEST_NOTIFICATION_ID,
      notification
    )

    return notification
  }

  companion object {
    /**
     * A fixed ID, so each new post replaces the earlier notification instead of adding another.
     */
    const val LOCATION_REQUEST_NOTIFICATION_ID = 3
    const val CANCELLED_FROM_NOTIFICATION = "by.telvolin.business.tracker.location.started_from_notification"
    const val CHANNEL_ID = "BUSINESS_TRACKER_CHANNEL"
  }
}
