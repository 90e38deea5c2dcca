/*
 * Answers the chat contract with fixed local data and no network access. Each method ignores its
 * arguments and emits after a set delay.
 */
package by.telvolin.business.tracker.repository.chat

import by.telvolin.business.tracker.model.Chat
import by.telvolin.business.tracker.model.Message

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class ChatRepositoryStub @Inject constructor() : ChatRepository {

    /**
     * Emits one list of six chats with ids 0 to 5 after 1000 ms, then completes. The true flag on
     * delay also delays errors, though just never errors.
     */
    override fun getChats(): Observable<List<Chat>> =
        Observable.just(listOf(
            Chat(0, "Первый чат", null, 5),
            Chat(1, "Второй чат", null, 5),
            Chat(2, "Бекендер", null, 5),
            Chat(3, "Четвертый чат", null, 5),
            Chat(4, "Пятый чат", null, 5),
            Chat(5, "Шестой чат", null, 5)
        )).delay(1000, TimeUnit.MILLISECONDS, true)

    override fun getMessages(id: Int?): Observable<List<Message>> =
        Observable.just(emptyList<Message>()).delay(500, TimeUnit.MILLISECONDS, true)

    /**
     * Completes without emitting, so a subscriber's onNext never runs and no sent Message ever
     * arrives.
     */
    override fun sendMessage(id: Int?, message: String): Observable<Message> =
        Observable.empty()
}
