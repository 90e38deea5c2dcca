/*
 * Pairs a track id, which may be null, with its list of points.
 */
package by.telvolin.business.tracker.model

data class FinishTrackData (
    val id: Long?,
    val points: List<Point>
)
