/*
 * Serves the chat contract through the injected Api: each method calls one matching endpoint and
 * passes every emitted response through unwrap before it reaches the subscriber.
 */
package by.telvolin.business.tracker.repository.chat

import by.telvolin.business.tracker.model.Chat
import by.telvolin.business.tracker.model.Message
import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.network.unwrap

import io.reactivex.Observable

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ChatRepositoryImpl @Inject constructor(
    private val api: Api
) : ChatRepository {

    override fun getChats(): Observable<List<Chat>> =
        api.getChats().map { it.unwrap() }

    override fun getMessages(id: Int?): Observable<List<Message>> =
        api.getMessages(id).map { it.unwrap() }

    /**
     * The text is sent as a text/plain request body. Unlike TrackRepositoryImpl, no retryWhen is
     * attached, so a failed send errors straight to the subscriber.
     */
    override fun sendMessage(id: Int?, message: String): Observable<Message> =
        api.sendMessage(id, message.toRequestBody("text/plain".toMediaTypeOrNull()))
            .map { it.unwrap() }
}
