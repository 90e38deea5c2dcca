package by.telvolin.business.tracker.eventbus

/**
 * Event для обновленного токена Firebase
 *
 * @property data токен
 *
 */
data class PushTokenUpdatedEvent(override val data: String?) : Event<String?>
