/*
 * Groups a login and password with an auto_accept flag.
 */
package by.telvolin.business.tracker.model

data class Credentials(val login: String, val password: String, val auto_accept: Boolean)
