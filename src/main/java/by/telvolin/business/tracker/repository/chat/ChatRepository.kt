/*
 * Chat data access as RxJava Observables: listing chats, loading messages for a chat id, and
 * sending text to a chat.
 */
package by.telvolin.business.tracker.repository.chat

import by.telvolin.business.tracker.model.Chat
import by.telvolin.business.tracker.model.Message

import io.reactivex.Observable

interface ChatRepository {

    fun getChats(): Observable<List<Chat>>

    fun getMessages(id: Int?): Observable<List<Message>>

    fun sendMessage(id: Int?, message: String): Observable<Message>
}
