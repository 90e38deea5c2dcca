package by.telvolin.business.tracker.ui.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.model.Message
import by.telvolin.business.tracker.model.MessageType
import by.telvolin.business.tracker.repository.chat.ChatRepository
import by.telvolin.business.tracker.util.formatTo
import by.telvolin.business.tracker.util.mapToResource
import by.telvolin.business.tracker.util.toDate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * Not a singleton: each chat screen gets its own instance, so chatId and message belong to the
 * open chat only.
 */
class ChatViewModel @Inject constructor(
    private val repository: ChatRepository
) : ViewModel() {

    /**
     * Only one message load runs at a time; refresh() disposes the previous one before starting.
     */
    private var refreshDisposable: Disposable? = null
    /**
     * Sends are collected together so several can be in flight; none cancels another.
     */
    private val sendDisposables = CompositeDisposable()

    private val loading = MutableLiveData(false)

    var chatId: Int? = null
    var message: String = ""

    /**
     * Laid out as ChatAdapter expects: index 0 is the footer, then the messages newest first, with
     * a date row after the oldest message of each day.
     */
    val messages: MutableLiveData<ArrayList<Message>> =
        MutableLiveData(arrayListOf(Message.Builder().buildEmptyMessage()))

    fun isLoading(): LiveData<Boolean> = loading

    fun refresh() {
        refreshDisposable?.dispose()
        refreshDisposable = repository.getMessages(chatId)
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isLoading) {
                    loading.value = true
                }
                if (it.isSuccess) {
                    // The messages are set before loading is cleared, so the loading observer
                    // already sees the new list when it decides whether the chat is empty.
                    messages.value = buildMessageList(it.data ?: emptyList())
                    loading.value = false
                }
                // An error leaves the previously shown list in place.
                if (it.isError) {
                    it.error?.printStackTrace()
                    loading.value = false
                }
            }
    }

    fun sendMessage(onComplete: (Message) -> Unit) {
        // The text is taken now, because the screen clears message right after this call.
        val text = message
        // Blank text, empty or whitespace only, sends nothing and onComplete is never called.
        if (text.isBlank()) return
        sendDisposables.add(repository.sendMessage(chatId, text)
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isSuccess) {
                    // A success without data leaves onComplete uncalled.
                    it.data?.let { sent -> onComplete(sent.defineType()) }
                }
                if (it.isError) {
                    it.error?.printStackTrace()
                }
            })
    }

    override fun onCleared() {
        super.onCleared()
        // The callbacks reach into the chat screen, so none may run after it is gone.
        refreshDisposable?.dispose()
        // dispose, not clear: the composite then disposes anything added later, so a sendMessage
        // after this never runs.
        sendDisposables.dispose()
    }

    private fun buildMessageList(list: List<Message>): ArrayList<Message> {
        val result = arrayListOf(Message.Builder().buildEmptyMessage())
        // Newest first by send date; messages with equal dates keep their received order, since
        // sortedByDescending is stable.
        val sorted = list.map { it.defineType() }.sortedByDescending { it.sendDate.toDate() }
        sorted.forEachIndexed { index, item ->
            result.add(item)
            // The next item is older; when it is of another day or there is none, this message is
            // the oldest of its day, so its date row goes after it.
            val older = sorted.getOrNull(index + 1)
            if (older == null || day(older) != day(item)) {
                // Example: two messages of day A and one of day B give footer, A1, A2, date A, B1,
                // date B.
                result.add(item.copy(type = MessageType.DATE, isDateMessage = true))
            }
        }
        return result
    }

    private fun day(message: Message): String = message.sendDate.toDate().formatTo("yyyy-MM-dd")
}
