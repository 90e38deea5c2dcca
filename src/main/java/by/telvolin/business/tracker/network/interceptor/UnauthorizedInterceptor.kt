/*
 * Watches every call that passes through it and posts UnauthorizedEvent on the default EventBus
 * when the server answers 401, so any subscriber hears of it wherever the call was made.
 */
package by.telvolin.business.tracker.network.interceptor

import by.telvolin.business.tracker.eventbus.UnauthorizedEvent
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

class UnauthorizedInterceptor : Interceptor {
    /**
     * A 401 answer posts UnauthorizedEvent; the response itself is passed on unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response = chain.proceed(chain.request())

        if (response.code == 401) {
            EventBus.getDefault().post(UnauthorizedEvent())
        }

        return response
    }
}
