/*
 * Carries the address and date text shown in a marker's info window.
 */
package by.telvolin.business.tracker.ui.history

data class MarkerInfo(val address: String, val locationDate: String)
