package by.telvolin.business.tracker.eventbus

/**
 * Event для состояния работы
 *
 * @property data - состояние работы
 */
data class RunningState(override val data: Boolean?) : Event<Boolean?>
