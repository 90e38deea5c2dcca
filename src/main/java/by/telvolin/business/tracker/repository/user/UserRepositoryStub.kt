/*
 * Implements UserRepository without any I/O: each method emits one fixed value after a timed delay
 * and then completes. getProfile and updateProfile build the same User, and updateProfile ignores
 * its payload, so an update never changes what later calls return. The class holds no state, and
 * its @Inject constructor lets the dependency-injection graph supply it wherever a UserRepository
 * is needed.
 */
package by.telvolin.business.tracker.repository.user

import by.telvolin.business.tracker.model.PayloadUpdateUser
import by.telvolin.business.tracker.model.Status
import by.telvolin.business.tracker.model.Translation
import by.telvolin.business.tracker.model.User
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class UserRepositoryStub @Inject constructor() : UserRepository {


    /**
     * Because delay is given no scheduler, RxJava emits on its computation scheduler, so
     * subscribers get the User two seconds after subscribing and off the calling thread. The third
     * argument, true, would also hold back an error, but Observable.just never signals one.
     */
    override fun getProfile(): Observable<User> = Observable.just(
        User(
            id = -1,
            name = "Иван",
            phone = "+ 000 111 22 33",
            status = Status(
                id = -1,
                translations = listOf(
                    Translation(
                        code = "ru",
                        title = "fffuu",
                        message = "hello"
                    )
                )
            ),
            avatar = ""
        )
    ).delay(2_000, TimeUnit.MILLISECONDS, true)

    override fun updateProfile(payload: PayloadUpdateUser): Observable<User> = Observable.just(
        User(
            id = -1,
            name = "Иван",
            phone = "+ 000 111 22 33",
            status = Status(
                id = -1,
                translations = listOf(
                    Translation(
                        code = "ru",
                        title = "fffuu",
                        message = "hello"
                    )
                )
            ),
            avatar = ""
        )
    ).delay(2_000, TimeUnit.MILLISECONDS, true)

    /**
     * Emits an empty string after two seconds, whatever path and user are passed.
     */
    override fun updateAvatar(path: String?, user: User?): Observable<String?> = Observable.just("")
        .delay(2_000, TimeUnit.MILLISECONDS, true)

    /**
     * Emits an empty list after one second, so callers always see the case with no statuses.
     */
    override fun getStatusList(): Observable<List<Status>> = Observable.just(listOf<Status>())
        .delay(1_000, TimeUnit.MILLISECONDS, true)

    /**
     * Emits a single Unit after one second.
     */
    override fun logout(): Observable<Unit> = Observable.just(Unit)
        .delay(1_000, TimeUnit.MILLISECONDS, true)
}
