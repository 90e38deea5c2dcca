/*
 * Holds a chat's id, title, optional last message and count of new messages.
 */
package by.telvolin.business.tracker.model

data class Chat(
    val id: Int,
    val title: String,
    val lastMessage: Message?,
    val newMessageCounter: Int
)
