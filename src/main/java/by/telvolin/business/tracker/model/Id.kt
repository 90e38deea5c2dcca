/*
 * Wraps a single non-null Long identifier in a data class.
 */
package by.telvolin.business.tracker.model

data class Id (
    val id: Long
)
