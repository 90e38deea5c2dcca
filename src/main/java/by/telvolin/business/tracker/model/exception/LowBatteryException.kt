/*
 * Exception type that carries its message in the overridden message property.
 */
package by.telvolin.business.tracker.model.exception

class LowBatteryException(override val message: String) : Exception(message)
