package by.telvolin.business.tracker.eventbus

/**
 * Event для обновления длины пройденного расстояния
 * @param data - Длина пройденного пути
 */
class TrackingDistanceUpdatedEvent(override val data: Float?): Event<Float?>
