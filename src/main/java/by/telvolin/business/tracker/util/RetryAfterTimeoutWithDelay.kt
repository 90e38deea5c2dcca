/*
 * Feeds a retry schedule: each upstream error raises a counter kept on the instance and never
 * reset. While the counter stays below maxRetries, the wait grows by delayAmount. With delay 0 and
 * maxRetries 3, the retries wait 100 then 200 ms, and the third error is re-emitted.
 */
package by.telvolin.business.tracker.util

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class RetryAfterTimeoutWithDelay(
    private val maxRetries: Int,
    var delay: Long,
    private val delayAmount: Long = 100) :
    Function<Observable<out Throwable>, Observable<*>> {

    private var retryCount: Int = 0

    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts
            .flatMap { throwable ->
                retryCount++
                when {
                    retryCount < maxRetries -> {
                        delay += delayAmount
                        Observable.timer(delay, TimeUnit.MILLISECONDS)
                    }
                    else -> Observable.error(throwable)
                }
            }
    }
}
