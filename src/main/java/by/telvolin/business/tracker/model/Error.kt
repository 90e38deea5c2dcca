/*
 * Holds an error's title and message, either of which may be null.
 */
package by.telvolin.business.tracker.model

data class Error(
    val title: String?,
    val message: String?
)
