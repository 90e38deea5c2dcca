package by.telvolin.business.tracker.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each call through logger: the request line and response code from BASIC up, the headers
 * from HEADERS up. Bodies are not read. NONE only passes the request on.
 */
class HttpLoggingInterceptor(private val logger: Logger) : Interceptor {

    interface Logger {
        fun log(message: String)
    }

    enum class Level { NONE, BASIC, HEADERS, BODY }

    @Volatile
    private var level = Level.NONE

    fun setLevel(level: Level) {
        this.level = level
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once into a local, so a setLevel from another thread mid-call cannot mix two levels
        // within one log.
        val level = this.level
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)

        // BODY also logs headers, since enum order puts it above HEADERS.
        val logHeaders = level >= Level.HEADERS
        logger.log("--> ${request.method} ${request.url}")
        if (logHeaders) request.headers.forEach { (name, value) -> logger.log("$name: $value") }

        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        // Truncated to whole milliseconds: 1_999_999 ns logs as 1ms.
        val tookMs = (System.nanoTime() - startNs) / 1_000_000
        logger.log("<-- ${response.code} ${response.message} ${response.request.url} (${tookMs}ms)")
        if (logHeaders) response.headers.forEach { (name, value) -> logger.log("$name: $value") }

        return response
    }
}
