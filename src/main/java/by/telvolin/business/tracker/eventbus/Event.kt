/*
 * Interface for event-bus payloads; each implementing event exposes its value as data.
 */
package by.telvolin.business.tracker.eventbus

interface Event<T> {
    val data:T
}
