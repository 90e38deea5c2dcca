/*
 * Runtime exception carrying an optional numeric code and title with its message.
 */
package by.telvolin.business.tracker.network.exception

class ApiException(val code: Int?, val title: String?, message: String?) : RuntimeException(message.toString())
