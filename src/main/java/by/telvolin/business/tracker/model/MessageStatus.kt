/*
 * Lists the three delivery states a Message can carry.
 */
package by.telvolin.business.tracker.model

enum class MessageStatus {
    SENT,
    DELIVERED,
    READ
}
