package by.telvolin.business.tracker.network.interceptor

import by.telvolin.business.tracker.BuildConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app version and OS type headers to every request, as the avatar upload sends them.
 */
class AppVersionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a request that already carries either header
        // sends it twice.
        val request = chain.request().newBuilder()
            .addHeader("x-app-version", BuildConfig.VERSION_NAME)
            .addHeader("x-os-type", "android")
            .build()
        return chain.proceed(request)
    }
}
