/*
 * Returns fixed values and never touches the network: one offer with constant text, and an
 * acceptance that emits Unit and then completes.
 */
package by.telvolin.business.tracker.repository.offer

import by.telvolin.business.tracker.model.Offer
import io.reactivex.Observable

class OfferRepositoryStub : OfferRepository {
    override fun getOffer(): Observable<Offer?> {
        return Observable.just(Offer("Это просто оффер"))
    }

    override fun acceptOffer(): Observable<Unit> {
        return Observable.just(Unit)
    }

}
