/*
 * Contract for the authentication calls, each returned as an RxJava Observable that the caller
 * subscribes to.
 */
package by.telvolin.business.tracker.repository.auth

import by.telvolin.business.tracker.model.Credentials
import by.telvolin.business.tracker.model.Token
import io.reactivex.Observable

interface AuthRepository {

    fun login(credentials: Credentials): Observable<Token>

    fun savePushToken(token: String?): Observable<Unit>

    fun logout(): Observable<Unit>

    fun requestLogin(phone: String): Observable<Token>
}
