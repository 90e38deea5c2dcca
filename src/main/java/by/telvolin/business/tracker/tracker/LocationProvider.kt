/*
 * Delivers smoothed location points, each with a best-effort street address, to a callback, and
 * reports when location providers are switched on or off. startLocationService checks that
 * interval, fastest interval and priority are present, registers a broadcast receiver for provider
 * changes, and requests continuous fused-location updates on the main looper. Each result goes
 * through the Kalman filter and is then given a geocoded address before it reaches onPoint.
 * removeLocationUpdates undoes both registrations. getLastLocation is separate: it takes one
 * unfiltered high-accuracy fix for its own callback and then stops.
 */
package by.telvolin.business.tracker.tracker

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log

import by.telvolin.business.tracker.filter.KalmanFilter
import by.telvolin.business.tracker.model.Point

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.io.IOException
import java.util.Date

class LocationProvider(
    private val context: Context,
    private val interval: Long?,
    private val fastestInterval: Long?,
    private val priority: Int?,
    private val onPoint: (Point) -> Unit,
    private val locationSwitchStateListener: LocationSwitchStateListener?
) {

    /**
     * A single filter instance per provider, so its smoothing state carries over from one result
     * of the continuous request to the next.
     */
    private val kalmanFilter = KalmanFilter()
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            Log.e("location", "speed: " + locationResult?.lastLocation?.speed.toString())
            Log.e("LocationManager", "received locations: " + locationResult?.lastLocation)
            // Speed and both coordinates are unwrapped with !!, so a null result or lastLocation
            // throws; a missing time falls back to the current clock. copy sets the point's first
            // property, the address string, which is the first argument in the Point built by
            // getLastLocation.
            onPoint.invoke(
                kalmanFilter.process(
                    locationResult?.lastLocation?.speed!!,
                    locationResult.lastLocation!!.latitude,
                    locationResult.lastLocation!!.longitude,
                    locationResult.lastLocation?.time ?: Date().time,
                    1f
                ).copy(geocode(locationResult.lastLocation))
            )
            super.onLocationResult(locationResult)
        }
    }

    /**
     * Both GPS and network providers are checked: the listener gets true if either one is on and
     * false only when both are off. With no listener set, the change is only logged.
     */
    private val locationSwitchStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION == intent.action) {
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val isGpsEnabled: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val isNetworkEnabled: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                if (isGpsEnabled || isNetworkEnabled) {
                    Log.e("location", " Gps is enabled!")
                    locationSwitchStateListener?.stateChanged(true)
                } else {
                    Log.e("location", " Gps is disabled!")
                    locationSwitchStateListener?.stateChanged(false)
                }
            }
        }
    }

    /**
     * Uses a fresh client and its own anonymous callback, so it needs no prior
     * startLocationService call. Updates are requested every 1000 ms with no fastest-interval
     * limit.
     */
    @SuppressLint("MissingPermission")
    fun getLastLocation(onPoint: (Point) -> Unit) {
        val fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(context)
        val locationRequest = LocationRequest()
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 0
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        fusedLocationClient.requestLocationUpdates(locationRequest, object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                onPoint.invoke(
                    Point(
                        geocode(locationResult?.lastLocation),
                        locationResult!!.lastLocation!!.latitude,
                        locationResult.lastLocation!!.longitude,
                        locationResult.lastLocation?.time ?: Date().time
                    )
                )
                // this is the anonymous callback, so removing it after the first delivery makes
                // the request one-shot.
                fusedLocationClient.removeLocationUpdates(this)
            }
        }, Looper.getMainLooper())
    }

    fun startLocationService() {
        // The Builder always supplies non-null defaults, so this throws only when the constructor
        // is called directly with a null.
        if (interval == null || fastestInterval == null || priority == null) {
            throw Exception("Unable to start location service. Please provide interval, fastestInterval and priority")
        }
        // The filter also carries the PROVIDER_CHANGED action, but onReceive acts only on
        // PROVIDERS_CHANGED_ACTION, so broadcasts with that second action are received and then
        // ignored.
        context.registerReceiver(
            locationSwitchStateReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            .apply { addAction("android.intent.action.PROVIDER_CHANGED") })
        // Sets the lateinit client that removeLocationUpdates later reads.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        val locationRequest = LocationRequest()
        locationRequest.interval = interval
        locationRequest.fastestInterval = fastestInterval
        locationRequest.priority = priority
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    /**
     * Must follow startLocationService(), since fusedLocationClient is lateinit. A repeated call
     * finds the receiver already unregistered, so that is guarded.
     */
    fun removeLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
        try {
            context.unregisterReceiver(locationSwitchStateReceiver)
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns an empty string for a null location, on IOException, or when the geocoder gives null
     * or no address. At most one address is requested. Missing parts become empty, so locality
     * Paris, country France, no thoroughfare and feature 12 give "Paris, France.  12".
     */
    private fun geocode(location: Location?): String {
        var addressText: String = ""
        if (location != null) {
            try {
                val listAddresses =
                    Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                if (listAddresses != null) {
                    for (address in listAddresses) {
                        addressText = ("${address.locality ?: ""}, " +
                                "${address.countryName ?: ""}. " +
                                "${address.thoroughfare ?: ""} " +
                                "${address.featureName ?: ""}")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return addressText
    }

    /**
     * Defaults are a 3000 ms interval, a 500 ms fastest interval, high accuracy, a no-op point
     * listener and no switch listener. build only constructs the provider; startLocationService
     * must still be called on it.
     */
    class Builder(private val context: Context) {

        private var interval: Long = 3000

        private var fastestInterval: Long = 500

        private var priority: Int = LocationRequest.PRIORITY_HIGH_ACCURACY

        private var pointListener: (Point) -> Unit = {}

        private var locationSwitchStateListener: LocationSwitchStateListener? = null

        fun interval(interval: Long): Builder = apply {
            this.interval = interval
        }

        fun fastestInterval(interval: Long): Builder = apply {
            this.fastestInterval = interval
        }

        fun priority(priority: Int): Builder = apply {
            this.priority = priority
        }

        fun onPoint(listener: (Point) -> Unit): Builder = apply {
            this.pointListener = listener
        }

        fun onLocationSwitchStateListener(listener: LocationSwitchStateListener): Builder = apply {
            this.locationSwitchStateListener = listener
        }

        fun build(): LocationProvider = LocationProvider(context, interval, fastestInterval, priority, pointListener, locationSwitchStateListener)
    }
}
