package by.telvolin.business.tracker.eventbus

/**
 * Event для звука
 *
 * @property data строка [String]
 */
data class SoundEvent(override val data: String?) : Event<String?>
