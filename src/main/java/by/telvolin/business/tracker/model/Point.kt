/*
 * Immutable record pairing an address with coordinates and a Long location date.
 */
package by.telvolin.business.tracker.model

data class Point(
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val locationDate: Long
)
