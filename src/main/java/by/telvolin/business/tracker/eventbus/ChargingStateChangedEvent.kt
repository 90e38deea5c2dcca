package by.telvolin.business.tracker.eventbus

/**
 * Event об изменении состояния зарядки
 *
 * @property data - состояние зарядки
 */
data class ChargingStateChangedEvent(override val data: Boolean?) : Event<Boolean?>
