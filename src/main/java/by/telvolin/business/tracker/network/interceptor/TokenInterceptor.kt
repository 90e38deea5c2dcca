/*
 * Attaches the saved access token as an x-access-token header to each outgoing request; with no
 * saved token the request goes out as it is.
 */
package by.telvolin.business.tracker.network.interceptor

import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor(private val credentialsRepository: CredentialsRepository) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // The token is read on every request, so a token saved later is used without rebuilding
        // the client.
        val token = credentialsRepository.getToken()
        if (token != null) {
            val authorizedRequest = chain.request().newBuilder().addHeader("x-access-token", token)
                    .build()
            return chain.proceed(authorizedRequest)
        }

        return chain.proceed(originalRequest)
    }
}
