/*
 * Declares the user-account operations as Observables. updateAvatar takes a local file path plus
 * the current user and emits an avatar value that may be null.
 */
package by.telvolin.business.tracker.repository.user

import by.telvolin.business.tracker.model.PayloadUpdateUser
import by.telvolin.business.tracker.model.Status
import by.telvolin.business.tracker.model.User
import io.reactivex.Observable

interface UserRepository {
    fun getProfile(): Observable<User>
    fun updateProfile(payload: PayloadUpdateUser): Observable<User>
    fun getStatusList(): Observable<List<Status>>
    fun logout(): Observable<Unit>
    fun updateAvatar(path: String?, user: User?): Observable<String?>
}
