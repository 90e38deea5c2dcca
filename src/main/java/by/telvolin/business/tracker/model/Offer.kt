/*
 * Holds an offer as a single HTML string value.
 */
package by.telvolin.business.tracker.model

data class Offer (
    val html: String
)
