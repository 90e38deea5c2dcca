/*
 * Callback contract: implementers receive stateChanged with the new enabled flag.
 */
package by.telvolin.business.tracker.tracker

interface LocationSwitchStateListener {
    fun stateChanged(enabled: Boolean)
}
