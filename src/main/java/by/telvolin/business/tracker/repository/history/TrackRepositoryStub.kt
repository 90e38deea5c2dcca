/*
 * Answers the track contract locally with no network access: every method emits one fixed value
 * after a delay and then completes. Reads emit empty lists, addTrack yields Id(0L), and the write
 * methods emit Unit while ignoring their arguments. Reads and track creation wait 1000 ms, and
 * writes wait 1500 ms.
 */
package by.telvolin.business.tracker.repository.history

import by.telvolin.business.tracker.model.Id
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.model.Points
import by.telvolin.business.tracker.model.Track
import by.telvolin.business.tracker.model.TrackInfo

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class TrackRepositoryStub @Inject constructor() : TrackRepository {

    override fun getHistory(): Observable<List<TrackInfo>> =
        Observable.just(emptyList<TrackInfo>())
            .delay(1000, TimeUnit.MILLISECONDS, true)

    /**
     * Every created track gets id 0, so later addPoints or finishTrack calls share the same id for
     * all tracks.
     */
    override fun addTrack(track: Track): Observable<Id> =
        Observable.just(Id(0L))
            .delay(1000, TimeUnit.MILLISECONDS, true)

    override fun getDetail(id: Long): Observable<List<Point>> =
        Observable.just(emptyList<Point>())
            .delay(1000, TimeUnit.MILLISECONDS, true)

    /**
     * Nothing is actually removed; getHistory still emits an empty list afterwards whatever ids
     * were passed.
     */
    override fun removeTracks(ids: List<Long>): Observable<Unit> =
        Observable.just(Unit)
            .delay(1500, TimeUnit.MILLISECONDS, true)

    override fun addPoints(id: Long?, points: Points): Observable<Unit> =
        Observable.just(Unit)
            .delay(1500, TimeUnit.MILLISECONDS, true)

    override fun postLastKnownLocation(points: Points): Observable<Unit> =
        Observable.just(Unit)
            .delay(1500, TimeUnit.MILLISECONDS, true)

    override fun finishTrack(id: Long?, points: List<Point>): Observable<Unit> =
        Observable.just(Unit)
            .delay(1500, TimeUnit.MILLISECONDS, true)
}
