/*
 * Loads the settings through the repository on an IO thread and publishes progress, data and
 * errors to the UI through three LiveData fields. Each emission of the resource stream is handled
 * on the main thread. Loading turns refreshing on, and an error or success turns it off. Success
 * also publishes the data and calls the caller's callback.
 */
package by.telvolin.business.tracker.ui.settings

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.Settings
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.repository.settings.SettingsRepository
import by.telvolin.business.tracker.util.mapToResource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class SettingsViewModel @Inject constructor(private val repository: SettingsRepository) : ViewModel() {

    val refreshing = MutableLiveData(false)
    val error = MutableLiveData<Error>()
    val settings = MutableLiveData<Settings>()

    @SuppressLint("CheckResult")
    fun loadSettings(onComplete: () -> Unit) {
        var disposable: Disposable? = null
        // The variable is declared before it is assigned so that the doOnComplete lambda can
        // capture it. The subscription then disposes itself when the stream completes.
        disposable = repository.getSettings()
                .mapToResource()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { disposable?.dispose() }
                .subscribe { resource ->
                    if (resource.isLoading) {
                        refreshing.value = true
                    }
                    if (resource.isError) {
                        processError(resource.error)
                    }
                    if (resource.isSuccess) {
                        refreshing.value = false
                        // postValue defers delivery to the main loop, so onComplete below runs
                        // before observers of settings receive the new value.
                        settings.postValue(resource.data)
                        onComplete();
                    }
                }
    }

    private fun processError(exception: Throwable?) {
        refreshing.value = false
        try {
            // A null throwable, or one that is not an ApiException, makes this cast throw. Control
            // then falls to the generic error with a fixed title and the throwable's own message.
            val apiException: ApiException = exception as ApiException
            error.value = Error(apiException.title, apiException.message)
        } catch (ex: Exception) {
            ex.printStackTrace()
            error.value = Error("Ошибка", exception?.message)
        }
    }
}
