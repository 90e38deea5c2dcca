package by.telvolin.business.tracker.eventbus

import com.google.firebase.messaging.RemoteMessage

/**
 * Event для нового сообщения Firebase
 *
 * @property data сообщение [RemoteMessage]
 */
data class NewRemoteMessageEvent(override val data: RemoteMessage?) : Event<RemoteMessage?>
