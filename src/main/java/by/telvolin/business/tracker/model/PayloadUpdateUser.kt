/*
 * Mutable data holder for a user's phone, avatar, name and nullable status.
 */
package by.telvolin.business.tracker.model

data class PayloadUpdateUser(var phone: String,
                             var avatar: String,
                             var name: String,
                             var status: Int?)
