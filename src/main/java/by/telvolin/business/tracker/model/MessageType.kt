/*
 * Separates incoming, outgoing and date entries among messages.
 */
package by.telvolin.business.tracker.model

enum class MessageType {
    INCOMING,
    OUTGOING,
    DATE
}
