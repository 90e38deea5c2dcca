/*
 * Backs the initial screen. It reports whether a stored token exists and loads the profile through
 * UserRepository, wrapping each emission as a resource with mapToResource. The work runs on the io
 * scheduler and results are observed on the main thread, so the error LiveData and the callbacks
 * are updated there.
 */
package by.telvolin.business.tracker.ui.initial

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.User
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import by.telvolin.business.tracker.repository.user.UserRepository
import by.telvolin.business.tracker.util.mapToResource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class InitialViewModel @Inject constructor(
  private val repository: UserRepository,
  private val credentialsRepository: CredentialsRepository
) : ViewModel() {

  val error = MutableLiveData<Error>()

  val isAuthorized: Boolean
    get() {
      val token = credentialsRepository.getToken()
      // A null or empty token counts as not authorized.
      return !(token.isNullOrEmpty())
    }

  /**
   * Метод для загрузки профиля
   */
  fun getProfile(
    onSuccess: (User?) -> Unit,
    onAuthorizationFailed: () -> Unit,
    onUserValidationFailed: () -> Unit
  ) {

    // The variable is declared before it is assigned so that the doOnComplete lambda can dispose
    // its own subscription once the stream completes.
    var getProfileDisposable: Disposable? = null
    getProfileDisposable = repository.getProfile().mapToResource()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnComplete { getProfileDisposable?.dispose() }
      .subscribe { getProfileResource ->
        if (getProfileResource.isError) {
          // Ошибка API: публикуем заголовок и сообщение
          try {
            // If the error is not an ApiException, this cast throws, and the catch block publishes
            // a generic title with the raw error message.
            val exception = getProfileResource.error as ApiException
            error.value = Error(exception.title, exception.message)

            // Код -1: нужна авторизация
            if (exception.code == -1) onAuthorizationFailed()

          } catch (e: Exception) {
            e.printStackTrace()
            error.value =
              Error("Ошибка", getProfileResource.error?.message)
          }
        }
        if (getProfileResource.isSuccess) {
          // An invalid user takes precedence over success. Null data skips this branch and reaches
          // onSuccess as null.
          if (getProfileResource.data?.isUserInvalid() == true) {
            onUserValidationFailed()
          } else {
            onSuccess(getProfileResource.data)
          }
        }
      }
  }
}
