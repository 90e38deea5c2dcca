/*
 * Inspects each HTTP response passing through the OkHttp chain and, on the case the inline comment
 * describes, posts an OfferNotAcceptedEvent to the default EventBus so other parts of the app can
 * react. The response itself is passed back to the caller unchanged.
 */
package by.telvolin.business.tracker.network.interceptor

import by.telvolin.business.tracker.eventbus.OfferNotAcceptedEvent
import by.telvolin.business.tracker.model.ResponseWrapper
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

class OfferInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val response = chain.proceed(request)

        val gson = GsonBuilder().create()

        // peekBody reads a copy of the body, so the original stream stays readable for the code
        // further down the chain.
        val body = response.peekBody(Long.MAX_VALUE)

        // 428 with error code 253 means the offer has not been accepted yet
        if (response.code == 428) {
            val json = body.string()
            // The body is parsed as a raw ResponseWrapper, and only its errorCode is checked.
            if (gson.fromJson(json, ResponseWrapper<Any>().javaClass).errorCode == 253) {
                EventBus.getDefault().post(OfferNotAcceptedEvent())
            }
        }

        return response
    }
}
