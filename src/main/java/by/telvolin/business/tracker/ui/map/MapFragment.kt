package by.telvolin.business.tracker.ui.map

/**
 * Request code used to match the location permission result to its request.
 */
const val locationPermissionsCode = 1
