/*
 * Wraps a list of TrackInfo entries in a single value.
 */
package by.telvolin.business.tracker.model

data class HistoryResponse (
    val tracks: List<TrackInfo>
)
