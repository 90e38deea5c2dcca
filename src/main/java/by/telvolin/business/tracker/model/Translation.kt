/*
 * One language entry: a code to match, a title and a message.
 */
package by.telvolin.business.tracker.model

data class Translation (val code: String, val title: String, val message: String)
