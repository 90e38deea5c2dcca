/*
 * Converts a Retrofit Result carrying a ResponseWrapper envelope into either its payload or a
 * thrown exception. unwrapTransportAndHttpErrors handles transport failures and responses without
 * a body first, parsing the envelope from the error body when there is one. unwrap then checks the
 * envelope's errorCode, and only 0 counts as success. Failures that carry no server text become an
 * ApiException with code -1 and a generic Russian message.
 */
package by.telvolin.business.tracker.network

import by.telvolin.business.tracker.model.ResponseWrapper
import by.telvolin.business.tracker.network.exception.ApiException

import com.google.gson.Gson

import java.io.IOException

import retrofit2.Response
import retrofit2.adapter.rxjava2.Result

@Throws(Throwable::class)
fun <T> Result<ResponseWrapper<T>>.unwrap(): T {

    val responseWrapper = unwrapTransportAndHttpErrors(this)

    // Any non-zero code, negative ones included, throws with the title and message taken from the
    // envelope's translation.
    when (responseWrapper.errorCode) {
        0 -> {}
        else -> throw ApiException(
            responseWrapper.errorCode,
            responseWrapper.translation.title,
            responseWrapper.translation.message
        )
    }

    // When the server sends no data, as on the Unit endpoints in Api, null becomes Unit.
    return responseWrapper.data ?: Unit as T
}

private fun <T> validationError(response: Response<ResponseWrapper<T>>) {
    // A status of 500 puts the code in the message; any other status with neither a body nor an
    // error body gets the plain text.
    if (response.code() == 500) {
        throw ApiException(
            -1,
            "Ошибка",
            "Возникла неизвестная ошибка. Код:500"
        )
    } else {
        throw ApiException(
            -1,
            "Ошибка",
            "Возникла неизвестная ошибка."
        )
    }
}

fun <T> unwrapTransportAndHttpErrors(result: Result<ResponseWrapper<T>>): ResponseWrapper<T> {
    // isError means the call failed before any HTTP response existed, for example no network or a
    // timeout; the original cause is not attached to the ApiException.
    if (result.isError) {
        throw ApiException(
            -1,
            "Ошибка",
            "Возникла неизвестная ошибка."
        )
    } else {
        // When isError is false, Result holds a response, so this !! does not throw.
        val response = result.response()!!
        if (response.body() == null) {
            // An error status carries the envelope in the error body; without one the generic
            // error is thrown.
            if (response.errorBody() != null) {
                try {
                    val gson = Gson()
                    // Gson is given the raw ResponseWrapper class, so data is not converted to T
                    // and the cast is unchecked; the caller relies only on errorCode and
                    // translation.
                    return gson.fromJson(
                        response.errorBody()?.charStream(),
                        ResponseWrapper::class.java
                    ) as ResponseWrapper<T>
                } catch (e: IOException) {
                    // After a read failure, execution falls through to the final return, which
                    // throws RuntimeException because body() is still null.
                    e.printStackTrace()
                }
            } else {
                validationError(response)
            }
        }
        // On success this returns the parsed body; otherwise the message combines code and reason,
        // for example "503 Service Unavailable".
        return response.body() ?: throw RuntimeException("${response.code()} ${response.message()}")
    }
}
