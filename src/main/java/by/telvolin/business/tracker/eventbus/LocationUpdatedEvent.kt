package by.telvolin.business.tracker.eventbus

import by.telvolin.business.tracker.model.Point

/**
 * Event для обновленной координаты.
 *
 * @property data Точка геолокации [Point]
 */
data class LocationUpdatedEvent(override val data: Point?) : Event<Point?>
