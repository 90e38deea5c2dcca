package by.telvolin.business.tracker.eventbus

/**
 * Тип event для состояния battery
 */
enum class BatteryLowEventType {
    /**
     * Состояние battery ниже track_power
     */
    MINIMAL_TRACK_POWER,

    /**
     * Состояние battery ниже gps_power
     */
    MINIMAL_GPS_POWER,

    /**
     * Состояние battery ниже app_power
     */
    MINIMAL_APP_POWER
}
