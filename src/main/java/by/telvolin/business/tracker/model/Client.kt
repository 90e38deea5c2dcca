/*
 * Pairs a client's numeric id with its name.
 */
package by.telvolin.business.tracker.model

data class Client(
    val id: Int,
    val name: String
)
