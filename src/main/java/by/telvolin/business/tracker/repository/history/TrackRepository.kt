/*
 * Track data access as RxJava Observables: listing and removing tracks, creating a track that
 * yields its Id, adding points to a track, posting the last known location, finishing a track with
 * its final points, and loading one track's points.
 */
package by.telvolin.business.tracker.repository.history

import by.telvolin.business.tracker.model.Id
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.model.Points
import by.telvolin.business.tracker.model.Track
import by.telvolin.business.tracker.model.TrackInfo

import io.reactivex.Observable

interface TrackRepository {

    fun getHistory(): Observable<List<TrackInfo>>

    fun removeTracks(ids: List<Long>): Observable<Unit>

    fun addTrack(track: Track): Observable<Id>

    fun addPoints(id: Long?, points: Points): Observable<Unit>

    fun postLastKnownLocation(points: Points): Observable<Unit>

    fun finishTrack(id: Long?, points: List<Point>): Observable<Unit>

    fun getDetail(id: Long): Observable<List<Point>>
}
