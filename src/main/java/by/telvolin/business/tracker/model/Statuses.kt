/*
 * Wraps a list of Status values in one holder object.
 */
package by.telvolin.business.tracker.model

data class Statuses (val statuses: List<Status> )
