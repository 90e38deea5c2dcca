/*
 * Wraps an Observable so its events arrive as Resource values.
 */
package by.telvolin.business.tracker.util

import by.telvolin.business.tracker.model.Resource

import io.reactivex.Observable

fun <T> Observable<T>.mapToResource(): Observable<Resource<T>> {
    return ResourceObservable(this)
}
