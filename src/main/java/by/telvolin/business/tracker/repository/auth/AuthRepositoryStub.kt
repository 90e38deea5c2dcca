/*
 * AuthRepository that fakes every call without the network: it ignores its arguments and emits one
 * fixed value after a two-second delay.
 */
package by.telvolin.business.tracker.repository.auth

import by.telvolin.business.tracker.model.Credentials
import by.telvolin.business.tracker.model.Status
import by.telvolin.business.tracker.model.Token
import by.telvolin.business.tracker.model.Translation
import by.telvolin.business.tracker.model.User
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class AuthRepositoryStub : AuthRepository {


    private val user =
            User(-1, "Пользователь", "375000000000", Status(-1, listOf(Translation("ru", "fffuu", "hello"))), "")

    override fun login(credentials: Credentials): Observable<Token> {
        // The true flag delays errors as well as items, so both reach the subscriber after the
        // same two seconds.
        return Observable.just(Token("token")).delay(2000, TimeUnit.MILLISECONDS, true);
    }

    override fun savePushToken(token: String?): Observable<Unit> {
        return Observable.just(Unit).delay(2000, TimeUnit.MILLISECONDS, true);
    }

    override fun logout(): Observable<Unit> {
        return Observable.just(Unit).delay(2000, TimeUnit.MILLISECONDS, true);
    }

    override fun requestLogin(phone: String): Observable<Token> {
        return Observable.just(Token("token")).delay(2000, TimeUnit.MILLISECONDS, true);
    }
}
