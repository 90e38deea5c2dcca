package by.telvolin.business.tracker.eventbus

/**
 * Event для обновления времени трекинга
 * @param data - Время трекинга
 */
data class TrackingTimeUpdatedEvent(override val data: String?): Event<String?>
