/*
 * Loads the offer as soon as the view model is created, exposes it through LiveData, and sends
 * acceptance on request. Both repository calls run on the io scheduler and are observed on the
 * main thread; only successful resources are used, so a failure leaves offer unset and skips the
 * callback.
 */
package by.telvolin.business.tracker.ui.offer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.model.Offer
import by.telvolin.business.tracker.repository.offer.OfferRepository
import by.telvolin.business.tracker.util.mapToResource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class OfferViewModel
@Inject constructor(
    val repository: OfferRepository
) : ViewModel() {

    private var getOfferDisposable: Disposable? = null
    private var acceptOfferDisposable: Disposable? = null

    val offer = MutableLiveData<Offer>()

    init {
        loadOffer()
    }

    private fun loadOffer() {
        getOfferDisposable = repository.getOffer()
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                getOfferDisposable?.dispose()
            }
            .subscribe { resource ->
                if (resource.isSuccess) {
                    // postValue delivers the offer to observers such as OfferActivity.
                    offer.postValue(resource.data)
                }
            }
    }

    fun acceptOffer(onComplete: () -> Unit) {
        acceptOfferDisposable = repository.acceptOffer()
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                acceptOfferDisposable?.dispose()
            }
            .subscribe { resource ->
                if (resource.isSuccess) {
                    // The callback runs on the main thread and only when the resource reports
                    // success.
                    onComplete()
                }
            }
    }

    // Disposes any pending request so no result is handled after the view model is cleared.
    override fun onCleared() {
        getOfferDisposable?.dispose()
        acceptOfferDisposable?.dispose()
        super.onCleared()
    }
}
