/*
 * Serves the track contract through the injected Api: each method calls one endpoint, maps the
 * response through unwrap, and attaches the same retry policy built from MAX_RETRIES and DELAY.
 * removeTracks and finishTrack first pack their arguments into RemoveTracksBody and
 * FinishTrackData. Every call creates a new RetryAfterTimeoutWithDelay, so no retry handler object
 * is shared between the returned Observables.
 */
package by.telvolin.business.tracker.repository.history

import by.telvolin.business.tracker.model.FinishTrackData
import by.telvolin.business.tracker.model.Id
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.model.Points
import by.telvolin.business.tracker.model.RemoveTracksBody
import by.telvolin.business.tracker.model.Track
import by.telvolin.business.tracker.model.TrackInfo
import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.network.unwrap
import by.telvolin.business.tracker.util.RetryAfterTimeoutWithDelay

import io.reactivex.Observable

import javax.inject.Inject

class TrackRepositoryImpl @Inject constructor(
    private val api: Api
) : TrackRepository {

    override fun getHistory(): Observable<List<TrackInfo>> =
        api.getHistory().map { it.unwrap().tracks
        }.retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))

    override fun removeTracks(ids: List<Long>): Observable<Unit> =
        api.removeTracks(RemoveTracksBody(ids)).map { it.unwrap() }
            .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))

    override fun addTrack(track: Track): Observable<Id> =
        api.addTrack(track).map { it.unwrap() }
            .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))

    override fun addPoints(id: Long?, points: Points): Observable<Unit> =
        api.addPoints(id, points).map { it.unwrap() }
            .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))

    override fun postLastKnownLocation(points: Points): Observable<Unit> =
        api.postLastKnownLocation(points).map { it.unwrap() }
            .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))

    /**
     * The nullable id and the final points travel together in one FinishTrackData body. A retry
     * sends that same body again.
     */
    override fun finishTrack(id: Long?, points: List<Point>): Observable<Unit> =
        api.finishTrack(FinishTrackData(id, points)).map { it.unwrap() }
            .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))

    override fun getDetail(id: Long): Observable<List<Point>> =
        api.getTrackDetail(id).map { it.unwrap() }
            .retryWhen(RetryAfterTimeoutWithDelay(MAX_RETRIES, DELAY))

    /**
     * Retry settings shared by every method. Both values are handed to RetryAfterTimeoutWithDelay,
     * which decides how they are applied.
     */
    companion object {
        private const val MAX_RETRIES = 5
        private const val DELAY = 5000L
    }
}
