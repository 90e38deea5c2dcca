/*
 * Pairs a TrackDescription with its list of Point values.
 */
package by.telvolin.business.tracker.model

data class Track (val info: TrackDescription, val points: List<Point>)
