/*
 * Immutable record of an integer id, a name and an integer interval.
 */
package by.telvolin.business.tracker.model

data class PositioningMode(
    val id: Int,
    val name: String,
    val interval: Int,
)
