/*
 * Carries a nullable list of points; not a data class, so equality is by reference.
 */
package by.telvolin.business.tracker.eventbus

import by.telvolin.business.tracker.model.Point

class TrackUpdatedEvent(override val data: ArrayList<Point>?): Event<ArrayList<Point>?>
