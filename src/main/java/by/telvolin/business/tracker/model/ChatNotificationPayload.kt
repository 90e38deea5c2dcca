/*
 * Carries a chat notification's title, message text and chat id. It can be built from a string map
 * or a Bundle and passed between components as a Parcelable. writeToParcel writes the three fields
 * in the same order that createFromParcel reads them, so reordering either side breaks the round
 * trip.
 */
package by.telvolin.business.tracker.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class ChatNotificationPayload(
    val chat_title: String,
    val message: String,
    val chat_id: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatNotificationPayload> {
            override fun createFromParcel(parcel: Parcel): ChatNotificationPayload {
                // A null string read from the parcel becomes an empty string rather than failing.
                return ChatNotificationPayload(
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: ""
                )
            }

            override fun newArray(size: Int): Array<ChatNotificationPayload?> {
                return arrayOfNulls(size)
            }
        }

        fun from(map: Map<String, String>) = Payload(map).data
        fun from(bundle: Bundle) = Payload(bundle).data

        private class Payload {
            val data: ChatNotificationPayload

            /**
             * If any of the three keys is absent from the map, reading its delegated property
             * throws NoSuchElementException, whereas the Bundle constructor falls back to empty
             * strings.
             */
            @Suppress("LocalVariableName")
            constructor(map: Map<String, String>) {
                // delegated values are looked up in the map by property name
                val chat_title: String by map
                val message: String by map
                val chat_id: String by map

                data = ChatNotificationPayload(chat_title, message, chat_id)
            }

            constructor(bundle: Bundle) {
                val chatTitle = bundle.getString("chat_title") ?: ""
                val message = bundle.getString("message") ?: ""
                val chatId = bundle.getString("chat_id") ?: ""
                data = ChatNotificationPayload(chatTitle, message, chatId)
            }
        }
    }
    
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
        writeString(chat_title)
        writeString(message)
        writeString(chat_id)
    }
}
