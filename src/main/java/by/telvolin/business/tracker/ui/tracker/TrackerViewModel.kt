/*
 * Runs a location-tracking screen. addTrack creates a track in the repository and stores its id.
 * onPoint appends each incoming point to an in-memory list, uploads it under that id and posts
 * location and track events on the EventBus, while onTransition counts stops. finishTrack sends
 * the collected points, copies the live time and distance into the result fields and clears the
 * session, and resetData clears it without a repository call. addTrack must succeed before points
 * arrive, or they upload with a null id. All repository errors reach the error LiveData through
 * processError.
 */
package by.telvolin.business.tracker.ui.tracker

import android.location.Location

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.eventbus.LocationUpdatedEvent
import by.telvolin.business.tracker.eventbus.TrackUpdatedEvent
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.model.Points
import by.telvolin.business.tracker.model.Track
import by.telvolin.business.tracker.model.TrackDescription
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.repository.history.TrackRepository
import by.telvolin.business.tracker.util.mapToResource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class TrackerViewModel @Inject constructor(
    private val repository: TrackRepository
) : ViewModel() {

    /**
     * finishTrack posts false here on success.
     */
    val isLocationServiceRunning =  MutableLiveData<Boolean>(false)

    val refreshing = MutableLiveData<Boolean>(false)
    val error = MutableLiveData<Error>()
    val time = MutableLiveData<String>(TIME_PLACEHOLDER)
    val distance = MutableLiveData<Float>(0f)

    /**
     * Points in arrival order. Reset and finish replace the list rather than clearing it, so a
     * list already sent in a TrackUpdatedEvent is not changed afterwards.
     */
    private var track = arrayListOf<Point>()
    private var trackId: Long? = null

    val stops = MutableLiveData<Int>(0)

    val finished = MutableLiveData<Boolean>(false)

    /**
     * Snapshots taken when finishTrack succeeds. They keep the last result after the live values
     * are reset, and addTrack sets them back to defaults.
     */
    var timeResult = TIME_PLACEHOLDER
    var distanceResult: Float = 0f


    /**
     * Both arguments are ignored. Each call adds one to stops, or posts 1 if the current value is
     * null.
     */
    val onTransition: (Int, Int) -> Unit = { activityType, transitionType ->
        val oldStops = stops.value
        stops.postValue(oldStops?.plus(1) ?: 1)
    }

    /**
     * The point is added to the list first, so the TrackUpdatedEvent posted afterwards already
     * includes it.
     */
    val onPoint: (Point) -> Unit = {
        track.add(it)
        uploadPoint(it)
        EventBus.getDefault()
            .post(LocationUpdatedEvent(it))
        EventBus.getDefault()
            .post(TrackUpdatedEvent(track))
    }

    fun resetData() = run {
        finished.postValue(false)

        track = arrayListOf()

        stops.postValue(0)
        time.postValue(TIME_PLACEHOLDER)
        distance.postValue(0f)

        EventBus.getDefault()
            .post(TrackUpdatedEvent(track))
    }

    fun addTrack(onComplete: () -> Unit) = run {

        val description = TrackDescription("Test track", "test", Date().time)
        val newTrack = Track(description, emptyList())

        // Addition of track to repository:
        var disposable: Disposable? = null
        // The disposable is assigned only after subscribe returns, and doOnComplete reads it
        // through the captured variable to dispose the subscription.
        disposable = repository.addTrack(newTrack)
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                disposable?.dispose()
            }
            .subscribe {

                refreshing.postValue(it.isLoading)
                if (it.isError) {

                    processError(it.error)
                }
                if (it.isSuccess) {

                    // The callback runs before trackId is assigned, so code inside it still sees
                    // the previous id.
                    onComplete()

                    trackId = it.data?.id
                    distanceResult = 0f
                    timeResult = TIME_PLACEHOLDER
                }
            }

    }

    private fun uploadPoint(point: Point) = run {

        var disposable: Disposable? = null
        // No subscribeOn or observeOn is set here, unlike addTrack, so the work and the callbacks
        // run on whatever scheduler the repository stream already uses.
        disposable = repository.addPoints(trackId, Points(listOf(point)))
            .mapToResource()
            .doOnComplete {
                disposable?.dispose()
            }
            .subscribe {

                if (it.isError) {

                    processError(it.error)
                }
            }
    }

    fun postLastKnownLocation(point: Point) = run {

        var disposable: Disposable? = null
        disposable = repository.postLastKnownLocation(Points(listOf(point)))
            .mapToResource()
            .doOnComplete {
                disposable?.dispose()
            }
            .subscribe {

                if (it.isError) {

                    processError(it.error)
                }
            }
    }

    fun finishTrack(onComplete: () -> Unit, onFail: (error: Throwable?) -> Unit) = run {

        // Finish the current track and reset the tracking state:
        var disposable: Disposable? = null
        disposable = repository.finishTrack(trackId, track)
            .mapToResource()
            .doOnComplete {
                disposable?.dispose()
            }
            .subscribe {

                refreshing.postValue(it.isLoading)

                if (it.isSuccess) {

                    // These reads come before the resets below. postValue updates asynchronously
                    // anyway, so the values read here are still the finished session's.
                    distanceResult = distance.value ?: 0f
                    timeResult = time.value ?: TIME_PLACEHOLDER

                    isLocationServiceRunning.postValue(false)

                    time.postValue(TIME_PLACEHOLDER)
                    distance.postValue(0f)
                    stops.postValue(0)

                    trackId = null

                    track = arrayListOf()

                    onComplete()
                }
                if (it.isError) {

                    processError(it.error)
                    // onFail runs after the error has been posted, and it receives the same
                    // throwable.
                    onFail(it.error)
                }
            }

    }

    @Suppress("INTEGER_OVERFLOW")
    fun calculateDistance(): Float {
        var distance = 0f
        if (track.size > 1) {

            // Every index is visited, but the guard below skips the last one, so each adjacent
            // pair is measured once. For three points, the pairs are 0–1 and 1–2.
            for (i: Int in 0..track.size.minus(1)) {

                if (i < track.size - 1) {

                    val results = FloatArray(1)
                    Location.distanceBetween(
                        track[i].latitude, track[i].longitude,
                        track[i + 1].latitude, track[i + 1].longitude,
                        results
                    )

                    // Only segments longer than 7 meters are counted
                    val distanceToAdd = results.first()
                    // Short segments are dropped entirely, not trimmed. For example, segments of 5
                    // m and 10 m give a total of 10 m.
                    if (distanceToAdd > 7) {

                        distance += distanceToAdd
                    }
                }
            }
        }

        return distance
    }

    fun showResult() = run {
        finished.postValue(true)
    }

    private fun processError(exception: Throwable?) = run {

        try {

            // A null or a non-ApiException fails this cast and falls into the catch, which posts a
            // fixed title with the throwable's message.
            val apiException = exception as ApiException
            error.postValue(Error(apiException.title, apiException.message))

        } catch (ex: Exception) {

            ex.printStackTrace()
            error.postValue(Error("Ошибка", exception?.message))
        }
    }

    companion object {
        private const val TIME_PLACEHOLDER = "00:00:00"
    }
}
