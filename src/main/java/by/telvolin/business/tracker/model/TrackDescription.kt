/*
 * Track name, optional description, and a date stored as Long.
 */
package by.telvolin.business.tracker.model

data class TrackDescription (val name: String, val description: String?, val date: Long)
