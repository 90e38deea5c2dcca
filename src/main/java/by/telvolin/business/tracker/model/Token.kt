/*
 * Holds a single token string as a one-field data class.
 */
package by.telvolin.business.tracker.model

data class Token (val token: String)
