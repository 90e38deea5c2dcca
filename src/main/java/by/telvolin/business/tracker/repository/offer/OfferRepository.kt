/*
 * Declares how an offer is fetched and accepted, each as an Observable.
 */
package by.telvolin.business.tracker.repository.offer

import by.telvolin.business.tracker.model.Offer
import io.reactivex.Observable

interface OfferRepository {
    fun getOffer(): Observable<Offer?>
    fun acceptOffer(): Observable<Unit>
}
