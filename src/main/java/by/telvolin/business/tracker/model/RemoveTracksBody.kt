/*
 * Wraps a list of Long values held in the tracks field.
 */
package by.telvolin.business.tracker.model

data class RemoveTracksBody(val tracks: List<Long>)
