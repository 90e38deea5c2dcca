/*
 * Wraps one image's uuid string as an immutable value.
 */
package by.telvolin.business.tracker.model

data class Image (
    val uuid: String
)
