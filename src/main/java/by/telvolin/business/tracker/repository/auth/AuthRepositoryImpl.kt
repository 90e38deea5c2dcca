/*
 * Network-backed AuthRepository that forwards each call to the matching Api method and maps the
 * wrapped response through unwrap to get its payload.
 */
package by.telvolin.business.tracker.repository.auth

import by.telvolin.business.tracker.model.Credentials
import by.telvolin.business.tracker.model.Token
import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.network.unwrap
import io.reactivex.Observable
import javax.inject.Inject

class AuthRepositoryImpl @Inject constructor(val api: Api) : AuthRepository {
    override fun login(credentials: Credentials): Observable<Token> {
        return api.login(credentials).map { it.unwrap() }
    }

    override fun savePushToken(token: String?): Observable<Unit> {
        // A null push token is sent as an empty string, so the request body always has a value.
        return api.savePushToken(Token(token ?: "")).map { it.unwrap() }
    }

    override fun logout(): Observable<Unit> {
        return api.logout().map { it.unwrap() }
    }

    override fun requestLogin(phone: String): Observable<Token> {
        return api.loginRequest(phone).map { it.unwrap() }
    }
}
