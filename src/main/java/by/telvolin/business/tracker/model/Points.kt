/*
 * Wraps a list of Point values in one immutable object.
 */
package by.telvolin.business.tracker.model

data class Points(val points: List<Point>)
