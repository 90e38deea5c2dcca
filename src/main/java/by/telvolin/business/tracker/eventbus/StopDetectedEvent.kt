package by.telvolin.business.tracker.eventbus

/**
 * Event для обнаружения остановки
 */
class StopDetectedEvent(override val data: Int?) : Event<Int?>
