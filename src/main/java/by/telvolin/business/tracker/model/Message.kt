/*
 * Models one chat message. Builder creates a placeholder with -1 ids, and defineType compares the
 * sender employee's id with the user id read from Preferences, then returns a copy with its type
 * and status recomputed.
 */
package by.telvolin.business.tracker.model

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.preferences.Preferences

data class Message (
    val id: Int,
    val chatId: Int,
    val readed: Boolean,
    val message: String,
    val sendDate: String,
    val employee: Employee?,
    val client: Client?,
    val status: MessageStatus,
    val type: MessageType,
    var isDateMessage: Boolean
) {
    class Builder {
        fun buildEmptyMessage(): Message {
            return Message(-1, -1, true, "", "", Employee(-1, "", "", "", "", "", "", "", "", ""), Client(-1, ""), MessageStatus.DELIVERED, MessageType.OUTGOING, false)
        }
    }

    fun defineType(): Message {
        val currentUserId = Preferences.getUserId(Application.context)
        // Messages sent by the current user are outgoing, everything else is incoming
        val type = if (employee?.id == currentUserId) {
            MessageType.OUTGOING
        } else {
            MessageType.INCOMING
        }

        // Status is READ only when readed is true and SENT otherwise, so DELIVERED never survives
        // this call.
        return copy(status = if (readed) MessageStatus.READ else MessageStatus.SENT, type = type)
    }
}
