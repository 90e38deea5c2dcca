/*
 * Mutable holder of integer power and GPS limits, a GPS flag and positioning modes.
 */
package by.telvolin.business.tracker.model

data class Settings(
    var minimalApplicationPower: Int,
    var maximumGPSDuration: Int,
    var minimalGPSPower: Int,
    var minimalTrackPower: Int,
    var useGPS: Boolean,
    var positioningModes: ArrayList<PositioningMode>
)
