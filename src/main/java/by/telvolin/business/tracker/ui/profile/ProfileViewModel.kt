/*
 * Backs a profile screen. It loads the user profile and the status list through the repository on
 * an IO thread and delivers the results on the main thread. The results are exposed as LiveData
 * for the UI. The editable name and status, together with avatarPath, are compared with the loaded
 * user to decide whether submit is enabled. Saving first uploads the avatar, then sends the
 * profile update with the returned key, while logout clears the stored token. Errors are routed
 * through processError into the error LiveData.
 */
package by.telvolin.business.tracker.ui.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.PayloadUpdateUser
import by.telvolin.business.tracker.model.Status
import by.telvolin.business.tracker.model.User
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.preferences.Preferences
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import by.telvolin.business.tracker.repository.user.UserRepository
import by.telvolin.business.tracker.util.mapToResource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class ProfileViewModel @Inject constructor(
    private val repository: UserRepository,
    val credentialsRepository: CredentialsRepository
) : ViewModel() {

    /**
     * Each field holds one request's subscription so it can be disposed on completion or in
     * onCleared.
     */
    private var getProfileDisposable: Disposable? = null
    private var getStatusesDisposable: Disposable? = null
    private var logoutDisposable: Disposable? = null
    private var updateAvatarDisposable: Disposable? = null
    private var updateUserDisposable: Disposable? = null

    /**
     * Every assignment, including those made by updateUserData, reruns updateSubmitAvailability so
     * isSubmitEnabled follows edits.
     */
    var status: Int? = null
        set(value) {
            field = value
            updateSubmitAvailability()
        }
    var name: String = ""
        set(value) {
            field = value
            updateSubmitAvailability()
        }

    /**
     * Set to true while a request reports loading, and back to false on success or in
     * processError.
     */
    val refreshing = MutableLiveData(false)
    val isSubmitEnabled = MutableLiveData(false)
    val error = MutableLiveData<Error>()
    val user = MutableLiveData<User>()
    val statusList = MutableLiveData<List<Status>>(emptyList())
    val avatarPath = MutableLiveData<String?>()

    /**
     * Both requests run independently, and the callbacks are tied only to the profile request.
     */
    fun refresh(onSuccess: () -> Unit, onUserValidationFailed: () -> Unit) {
        getProfile(
            onSuccess = onSuccess,
            onUserValidationFailed = onUserValidationFailed,
        )
        getStatuses()
    }

    fun getProfile(onSuccess: () -> Unit, onUserValidationFailed: () -> Unit) {
        getProfileDisposable = repository.getProfile()
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { getProfileDisposable?.dispose() }
            .subscribe { resource ->
                if (resource.isLoading)
                    refreshing.value = true
                if (resource.isError)
                    processError(resource.error)

                // The user data is applied before the callbacks run, so onSuccess and
                // onUserValidationFailed see the new LiveData values.
                if (resource.isSuccess){
                    updateUserData(resource.data)
                    refreshing.value = false
                    val data = resource.data
                    // A null payload does not count as invalid and leads to onSuccess.
                    if (data != null && data.isUserInvalid()){
                        onUserValidationFailed.invoke()
                    } else onSuccess.invoke()
                    // Stored after the callback has run, and stored as null when the payload is
                    // null.
                    Preferences.setUserId(Application.context, resource.data?.id)
                }
            }
    }

    fun getStatuses() {
        getStatusesDisposable = repository.getStatusList()
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { getStatusesDisposable?.dispose() }
            .subscribe { resource ->
                if (resource.isLoading)
                    refreshing.value = true
                if (resource.isError)
                    processError(resource.error)

                if (resource.isSuccess) {
                    refreshing.value = false
                    statusList.value = resource.data
                }
            }
    }

    /**
     * The save runs in two stages. updateAvatar receives the current avatarPath and user and emits
     * an image key, and only then is updateProfile sent with that key. A null key or a null phone
     * is sent as an empty string.
     */
    fun updateProfile(onComplete: () -> Unit) {
        refreshing.value = true
        var updateProfileDisposable: Disposable? = null
        updateProfileDisposable =
            repository.updateAvatar(
                avatarPath.value,
                user.value
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageKey ->
                    updateUserDisposable = repository.updateProfile(
                        PayloadUpdateUser(
                            phone = user.value?.phone ?: "",
                            avatar = imageKey ?: "",
                            name = name,
                            status = status
                        )
                    )
                        .mapToResource()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            updateProfileDisposable?.dispose()
                        }
                        .subscribe { resource ->
                            if (resource.isLoading)
                                refreshing.value = true
                            if (resource.isError)
                                processError(resource.error)

                            if (resource.isSuccess) {
                                refreshing.value = false
                                updateUserData(resource.data)
                                onComplete.invoke()
                            }
                        }
                }, { processError(it) })
        // The outer avatar subscription is kept in updateAvatarDisposable and the inner update in
        // updateUserDisposable, so onCleared can dispose both.
        updateAvatarDisposable = updateProfileDisposable
    }

    fun logout(onComplete: () -> Unit) {
        logoutDisposable = repository.logout()
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { logoutDisposable?.dispose() }
            .subscribe { resource ->
                if (resource.isLoading)
                    refreshing.value = true
                if (resource.isError)
                    processError(resource.error)

                if (resource.isSuccess) {
                    refreshing.value = false
                    // The token is overwritten with an empty string only after the logout request
                    // succeeds, and before onComplete runs.
                    credentialsRepository.saveToken("")
                    onComplete.invoke()
                }
            }
    }

    /**
     * Matches the text against status names, skipping index 0, and the last match wins. For
     * example, with the list [A, B, C] and the text "B", status becomes B's id. If nothing
     * matches, status keeps its previous value. The profile is then saved at once with an empty
     * callback.
     */
    fun updateStatus(status: CharSequence) {
        statusList.value?.forEachIndexed { index, candidate ->
            if (index > 0 && candidate.name == status.toString())
                this.status = candidate.id
        }
        updateProfile {
        }
    }

    /**
     * With a loaded user whose name is "Ann" and nothing changed, submit stays disabled. Typing
     * "Anna" enables it. Before any user is loaded, any non-empty name counts as changed.
     */
    fun updateSubmitAvailability() {
        val nameFilled = name.isNotEmpty()
        val stateChanged =
            name != user.value?.name
                    || status != user.value?.status?.id
                    || avatarPath.value != user.value?.avatar
        isSubmitEnabled.value = nameFilled && stateChanged
    }

    /**
     * A null exception or a non-ApiException makes the cast throw. The catch then falls back to a
     * fixed title and the exception's own message, which is null when the exception is null.
     */
    private fun processError(exception: Throwable?) {
        refreshing.value = false
        try {
            val apiException = exception as ApiException
            error.value = Error(apiException.title, apiException.message)
        } catch (e: Exception) {
            e.printStackTrace()
            error.value = Error("Ошибка", exception?.message)
        }
    }

    /**
     * Disposes all five stored subscriptions before the superclass cleanup.
     */
    override fun onCleared() {
        getProfileDisposable?.dispose()
        getStatusesDisposable?.dispose()
        logoutDisposable?.dispose()
        updateAvatarDisposable?.dispose()
        updateUserDisposable?.dispose()
        super.onCleared()
    }

    fun updateUserData(data: User?) {
        // The user is set first, so the setters below compare against it rather than the old one.
        user.value = data
        name = data?.name ?: ""
        status = data?.status?.id
        avatarPath.value = data?.avatar
    }
}
