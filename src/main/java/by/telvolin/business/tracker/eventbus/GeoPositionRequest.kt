/*
 * Empty marker class with no data; unlike most events here, it doesn't implement Event.
 */
package by.telvolin.business.tracker.eventbus

class GeoPositionRequest
