/*
 * Checks and requests the permissions the app needs, and checks whether the device's location
 * providers are on. The permission list is chosen once from the API level. Both requestPermissions
 * and isGranted use that same list, so a caller can check first and request only when needed.
 */
package by.telvolin.business.tracker.tracker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat

class PermissionsChecker {

    /**
     * On Android 10+ six permissions are required; below it, only the two location ones are.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    } else {
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
    }

    companion object {
        const val permissionsCode = 268
    }

    fun requestPermissions(locationPermissionRequest: ActivityResultLauncher<Array<String>>) {
        // Results arrive in the callback registered with the launcher, not here.
        locationPermissionRequest.launch(requiredPermissions)
    }

    /**
     * True only if every listed permission is granted; the loop stops at the first missing one.
     */
    fun isGranted(activity: Activity): Boolean {
        var result = true
        for (i in requiredPermissions.indices) {
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    requiredPermissions[i]
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                result = false
                break
            }
        }
        return result
    }

    /**
     * True only when both the GPS and network providers are on; for example, GPS on with network
     * off gives false.
     */
    fun isLocationServicesAvailable(activity: Activity): Boolean {
        var isAvailable = false
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }

        val networkEnabled = try {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }

        if (gpsEnabled && networkEnabled) {
            isAvailable = true
        }

        return isAvailable
    }
}
