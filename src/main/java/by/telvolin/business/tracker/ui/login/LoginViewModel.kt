/*
 * Drives a login screen by holding the entered login, password and phone and running the
 * repository's login, logout and login-request calls on an IO thread. Each call's results are
 * handled on the main thread, and progress, countdown values and errors are published through
 * LiveData. A successful login stores the credentials and token, then fetches the Firebase
 * instance token and sends it to the repository before the caller's callback runs. Each chain
 * keeps its Disposable so it can dispose itself once the stream completes.
 */
package by.telvolin.business.tracker.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.model.Credentials
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.Token
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.repository.auth.AuthRepository
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import by.telvolin.business.tracker.util.Countdown
import by.telvolin.business.tracker.util.CredentialsHelper
import by.telvolin.business.tracker.util.mapToResource

import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class LoginViewModel @Inject constructor(
    internal val authRepository: AuthRepository,
    private val credentialsRepository: CredentialsRepository
) : ViewModel() {

    /**
     * Each field is set when its chain subscribes and is read by that chain's doOnComplete step to
     * dispose it.
     */
    private var loginDisposable: Disposable? = null
    private var logoutDisposable: Disposable? = null
    private var requestLoginDisposable: Disposable? = null

    val refreshing = MutableLiveData<Boolean>()
    /**
     * Receives the countdown values from startTimer and ends at 0.
     */
    var timer = MutableLiveData<Long>()

    val error = MutableLiveData<Error>()

    var password = ""
    var login = ""
    var phone = ""

    init {
        // Pre-fills the login with the stored one, so the screen starts with the last saved login.
        login = credentialsRepository.getCredentials().login
    }

    /**
     * Loading shows the spinner and Error hides it and publishes an Error. Success does not hide
     * the spinner here: savePushToken does that and then calls onComplete, so onComplete runs only
     * after the push token step.
     */
    fun login(onComplete: () -> Unit) {
        loginDisposable = authRepository
            .login(Credentials(login, password, true))
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { loginDisposable?.dispose() }
            .subscribe { resource ->
                if (resource.isLoading) refreshing.value = true
                // Setting value directly works here because observeOn already moved delivery to
                // the main thread.
                if (resource.isError) processError(resource.error)
                if (resource.isSuccess) {
                    saveCredentials(resource.data)
                    savePushToken(onComplete)
                }
            }
    }

    fun logout(onComplete: () -> Unit) {
        logoutDisposable = authRepository
            .logout()
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { logoutDisposable?.dispose() }
            .subscribe { resource ->
                if (resource.isLoading) refreshing.postValue(true)
                // An error clears the spinner and publishes an Error, but onComplete is not called.
                if (resource.isError) processError(resource.error)
                if (resource.isSuccess) {
                    refreshing.postValue(false)
                    onComplete.invoke()
                }
            }
    }

    /**
     * The 3-second countdown starts before the request, so it runs whatever the outcome. Success
     * and error end the same way, and an error is not published to error.
     */
    fun requestLogin(onComplete: () -> Unit) {
        startTimer()

        requestLoginDisposable = authRepository
            .requestLogin(phone)
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { requestLoginDisposable?.dispose() }
            .subscribe { resource ->
                if (resource.isLoading) refreshing.postValue(true)
                if (resource.isSuccess) {
                    refreshing.postValue(false)
                    onComplete.invoke()
                }
                if (resource.isError) {
                    refreshing.postValue(false)
                    onComplete.invoke()
                }
            }
    }

    /**
     * The lambda captures this local variable, so doOnComplete can dispose the subscription that
     * was stored after subscribe returned.
     */
    fun savePushToken(onComplete: () -> Unit) {
        var savePushTokenDisposable: Disposable? = null

        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId
            .addOnCompleteListener { task: Task<InstanceIdResult> ->
                if (task.isSuccessful.not()) {
                    // If the instance token can't be read, the token is not sent. The callback
                    // still runs and the spinner is cleared.
                    onComplete.invoke()
                    refreshing.value = false
                    // если мы не смогли получить firabse токен, пропускаем это сохранение.
                    FirebaseCrashlytics.getInstance().log("Не удалось поулчить firebase токен")
                    Log.d("firebase", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }

                // A null result or token is passed on as null.
                savePushTokenDisposable = authRepository.savePushToken(task.result?.token)
                    .mapToResource()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete { savePushTokenDisposable?.dispose() }
                    .subscribe { resource ->
                        if (resource.isSuccess) {
                            refreshing.value = false
                            onComplete.invoke()
                        }
                        // A failed save is treated like success, so login still completes.
                        if (resource.isError) {
                            refreshing.value = false
                            onComplete.invoke()
                        }
                    }
            }
    }

    private fun saveCredentials(token: Token?) {
        credentialsRepository.saveCredentials(Credentials(login, password, true))
        // A missing token is stored as an empty string.
        credentialsRepository.saveToken(token?.token ?: "")
    }

    /**
     * Validity is checked on the formatted number, not on the raw input.
     */
    fun isValidPhoneNumber(phoneNumber: String) =
        CredentialsHelper.isValidFormattedPhoneNumber(
            CredentialsHelper.formatPhoneNumber(phoneNumber)
        )

    fun isValidPassword() = password.isNotEmpty()

    fun isValidLogin() = login.isNotEmpty()

    fun isValidTempPassword(tempPassword: String) =
        CredentialsHelper.isValidTempPassword(tempPassword)

    private fun startTimer() {
        // Each tick posts its value to timer, and onFinish posts 0 so observers see the countdown
        // end. postValue works from any thread.
        object : Countdown(3, TimeUnit.SECONDS) {
            override fun onTick(tickValue: Long) {
                timer.postValue(tickValue)
            }

            override fun onFinish() {
                timer.postValue(0L)
            }
        }.start()
    }

    /**
     * Called only from main-thread subscribers, so value can be set directly.
     */
    private fun processError(exception: Throwable?) {
        refreshing.value = false
        try {
            // A null or non-ApiException value makes this cast throw. The catch below then
            // publishes a generic title with the exception's message, which is null when exception
            // is null.
            val apiException = exception as ApiException
            error.value = Error(apiException.title, apiException.message)
        } catch (e: Exception) {
            e.printStackTrace()
            error.value = Error("Ошибка", exception?.message)
        }
    }
}
