/*
 * Relays Firebase push events onto the default EventBus so that other components can react without
 * depending on this service. New push tokens are posted as they arrive. Data messages are routed
 * by the value of their "type" field.
 */
package by.telvolin.business.tracker.firebase

import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import by.telvolin.business.tracker.eventbus.GeoPositionRequest
import by.telvolin.business.tracker.eventbus.NewRemoteMessageEvent
import by.telvolin.business.tracker.eventbus.PushTokenUpdatedEvent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.greenrobot.eventbus.EventBus

class MessagingService : FirebaseMessagingService() {

    private lateinit var prefs: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
    }

    override fun onNewToken(token: String) {
        EventBus.getDefault().post(PushTokenUpdatedEvent(token))
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A message with no "type" field, or a type other than these two, matches no branch and is
        // dropped without posting any event.
        when (remoteMessage.data["type"]) {
            "new_chat_message_informer" ->
                EventBus.getDefault().post(NewRemoteMessageEvent(remoteMessage))
            "geo_position_request" ->
                EventBus.getDefault().post(GeoPositionRequest())
        }

    }
}
