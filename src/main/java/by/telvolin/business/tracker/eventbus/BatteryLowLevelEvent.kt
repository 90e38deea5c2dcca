package by.telvolin.business.tracker.eventbus

/**
 * Event для низкого состояния батареи
 *
 * @property data Тип события [BatteryLowEventType]
 */
data class BatteryLowLevelEvent(override val data: BatteryLowEventType?) : Event<BatteryLowEventType?>
