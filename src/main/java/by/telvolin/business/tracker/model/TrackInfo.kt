/*
 * Track summary with id, name, optional description, date and TrackState.
 */
package by.telvolin.business.tracker.model

data class TrackInfo (val id:Long,val name: String, val description: String?, val date: Long, val trackState: TrackState)
