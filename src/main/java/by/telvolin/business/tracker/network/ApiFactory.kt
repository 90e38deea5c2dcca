/*
 * Builds the Retrofit Api instance and the OkHttp client behind it. Both are created during
 * construction from the injected CredentialsRepository, which only the token interceptor receives.
 * OkHttp runs application interceptors in the order they were added, so a request passes token,
 * app version, logging, unauthorized and then offer, and the response comes back through them in
 * reverse order. Every call made through the Api is subscribed on the io scheduler, and its
 * response is parsed with Gson.
 */
package by.telvolin.business.tracker.network

import android.util.Log

import by.telvolin.business.tracker.network.interceptor.AppVersionInterceptor
import by.telvolin.business.tracker.network.interceptor.HttpLoggingInterceptor
import by.telvolin.business.tracker.network.interceptor.OfferInterceptor
import by.telvolin.business.tracker.network.interceptor.TokenInterceptor
import by.telvolin.business.tracker.network.interceptor.UnauthorizedInterceptor
import by.telvolin.business.tracker.repository.auth.CredentialsRepository

import com.google.gson.Gson

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiFactory @Inject constructor(
    credentialsRepository: CredentialsRepository
) {

    /**
     * Properties initialize in declaration order, so this must stay above api; the other way
     * round, createApi would receive an uninitialized client.
     */
    private val httpClient: OkHttpClient = createHttpClient(credentialsRepository)

    /**
     * This is a var, so the instance can be replaced after construction; it is built once here
     * with the client above.
     */
    var api: Api = this.createApi(httpClient)

    private fun createApi(httpClient: OkHttpClient): Api {
        // createWithScheduler(Schedulers.io()) subscribes each call on the io scheduler, so
        // callers do not need subscribeOn for the request itself.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
            )
            .baseUrl(Api.BASE_URL)
            .client(httpClient)
            .build()
            .create(Api::class.java)
    }

    private fun createHttpClient(
        credentialsRepository: CredentialsRepository
    ): OkHttpClient {
        // Each 30-second limit covers one phase: connecting, or a single wait while reading or
        // writing, not the whole call.
        return OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(TokenInterceptor(credentialsRepository))
            .addInterceptor(AppVersionInterceptor())
            .addInterceptor(createLoggingInterceptor("network"))
            .addInterceptor(UnauthorizedInterceptor())
            .addInterceptor(OfferInterceptor())
            .build()
    }

    private fun createLoggingInterceptor(tag: String): Interceptor {
        val interceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                // Lines go to Logcat at debug level under the tag that was passed in, which is
                // "network" for the client above.
                Log.d(tag, message)
            }
        })
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        return interceptor
    }

}
