/*
 * Maps an Observable into Resource values. A loading value is sent once the downstream has been
 * subscribed, and each item becomes content. An upstream error becomes an error value followed by
 * completion, so failures reach subscribers as a value rather than through onError.
 */
package by.telvolin.business.tracker.util

import by.telvolin.business.tracker.model.Resource

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.internal.observers.BasicFuseableObserver

class ResourceObservable<T>(private val upstream: Observable<T>) : Observable<Resource<T>>() {

    override fun subscribeActual(observer: Observer<in Resource<T>>) {
        upstream.subscribe(ResourceObserver<T>(observer))
    }

    class ResourceObserver<T>(actual: Observer<in Resource<T>>) :
        BasicFuseableObserver<T, Resource<T>>(actual) {

        /**
         * Fusion passes through to the upstream only when no thread boundary is requested, since
         * the mapping in poll() must run on the consumer's thread.
         */
        override fun requestFusion(mode: Int): Int {
            return this.transitiveBoundaryFusion(mode)
        }

        override fun afterDownstream() {
            actual.onNext(Resource.loading())
        }

        override fun onError(e: Throwable) {
            actual.onNext(Resource.error(e))
            actual.onComplete()
        }

        override fun onComplete() {
            actual.onComplete()
        }

        override fun onNext(t: T) {
            if (done) return
            // A non-zero source mode means the upstream is fused and values are pulled via poll()
            if (sourceMode != 0) {
                actual.onNext(null)
                return
            }
            val mapped = Resource.content(t)
            actual.onNext(mapped)
        }

        @Throws(Exception::class)
        override fun poll(): Resource<T>? {
            val v: T? = qs.poll()
            return if (v == null) null else Resource.content(v)
        }
    }
}
