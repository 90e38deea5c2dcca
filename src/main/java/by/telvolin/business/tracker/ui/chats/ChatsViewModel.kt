package by.telvolin.business.tracker.ui.chats

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.model.Chat
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.repository.chat.ChatRepository
import by.telvolin.business.tracker.util.mapToResource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * Bound as a singleton, so MainActivity, the chats list and the chat screen all share one
 * instance; a push refreshes it and the open chat reacts through newMessageChatsId.
 */
class ChatsViewModel @Inject constructor(
    private val repository: ChatRepository
) : ViewModel() {

    private var disposable: Disposable? = null

    /**
     * Only a refresh called with showRefreshing true raises this; any result lowers it.
     */
    val refreshing = MutableLiveData(false)
    /**
     * Holds the last error until replaced, so a newly attached observer receives it again.
     */
    val error = MutableLiveData<Error>()
    val chats = MutableLiveData<List<Chat>>()

    /**
     * Ids of the chats with unread messages, recomputed on every refresh.
     */
    val newMessageChatsId = MutableLiveData<List<Int>>()

    fun refresh(showRefreshing: Boolean = true) {
        // A newer refresh replaces a running one; its own success or error clears refreshing.
        disposable?.dispose()
        disposable = repository.getChats()
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isLoading && showRefreshing) {
                    refreshing.value = true
                }
                if (it.isSuccess) {
                    refreshing.value = false
                    // A success without data publishes an empty list, which clears the list and
                    // the badge.
                    val list = it.data ?: emptyList()
                    chats.value = list
                    // Example: chats 1, 2, 3 with counters 0, 4, 1 give [2, 3].
                    newMessageChatsId.value = list.filter { chat -> chat.newMessageCounter > 0 }
                        .map { chat -> chat.id }
                }
                if (it.isError) {
                    processError(it.error)
                }
            }
    }

    private fun processError(throwable: Throwable?) {
        refreshing.value = false
        try {
            // A null or non-ApiException throwable fails this cast and falls through to the
            // generic error below.
            val apiException = throwable as ApiException
            error.value = Error(apiException.title, apiException.message)
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to the throwable's own message, which may be null.
            error.value = Error("Ошибка", (throwable)?.message)
        }
    }
}
