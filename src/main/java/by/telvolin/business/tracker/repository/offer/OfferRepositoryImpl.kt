package by.telvolin.business.tracker.repository.offer

import by.telvolin.business.tracker.model.Offer
import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.network.unwrap
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Offer calls go through the injected Api and unwrap the response envelope before emitting.
 */
class OfferRepositoryImpl @Inject constructor(
    val api: Api
) : OfferRepository {

    override fun getOffer(): Observable<Offer?> {
        // With no offer the data unwraps to Unit, which is dropped, so no offer is emitted.
        return api.getLastOffer().map { it.unwrap() }.filter { it is Offer }
    }

    override fun acceptOffer(): Observable<Unit> {
        return api.acceptLastOffer().map { it.unwrap() }
    }
}
