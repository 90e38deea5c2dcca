package by.telvolin.business.tracker.filter

import by.telvolin.business.tracker.model.Point

@Suppress("LocalVariableName")
class KalmanFilter {

    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var timeStamp: Long = 0
    /**
     * Negative means no estimate yet; process only checks this after the first call, since isInit
     * gates the first fix.
     */
    private var variance: Float = -1f
    private var isInit = false

    fun setState(
        latitude: Double,
        longitude: Double,
        timeStamp: Long,
        accuracy: Float
    ): Point {
        this.latitude = latitude
        this.longitude = longitude
        this.timeStamp = timeStamp
        // Variance is stored as the accuracy squared, e.g. accuracy 5 gives 25.
        variance = accuracy * accuracy
        return Point("", this.latitude, this.longitude, this.timeStamp)

    }

    /// Kalman filter processing for lattitude and longitude
    fun process(
        newSpeed: Float,
        newLatitude: Double,
        newLongitude: Double,
        newTimeStamp: Long,
        newAccuracy: Float = 1f
    ): Point {

        @Suppress("NAME_SHADOWING")
        var newAccuracy = newAccuracy

        // Floors the measurement error at 3 so a tiny reported accuracy cannot drive the gain to 1
        // and let one fix override the estimate.
        if (newAccuracy < MIN_ACCURACY) newAccuracy = MIN_ACCURACY

        return if (isInit) {
            if (variance < 0) {
                // if variance < 0, object is unitialised, so initialise with current values
                return setState(newLatitude, newLongitude, newTimeStamp, newAccuracy)
            } else {
                // else apply Kalman filter methodology
                val timeInc_ms = newTimeStamp - timeStamp
                // Older or equal timestamps add no uncertainty and leave timeStamp unchanged, so
                // out-of-order fixes never move time backwards.
                if (timeInc_ms > 0) {
                    // time has moved on, so the uncertainty in the current position increases
                    variance += timeInc_ms * newSpeed * newSpeed / 1000

                    this.timeStamp = newTimeStamp
                }

                // Kalman gain matrix K = Covarariance * Inverse(Covariance + MeasurementVariance)
                // NB: because K is dimensionless, it doesn't matter that variance has different units to lat and lng
                val k = variance / (variance + newAccuracy * newAccuracy)
                // apply K
                latitude += k * (newLatitude - latitude)
                longitude += k * (newLongitude - longitude)
                // new Covarariance  matrix is (IdentityMatrix - K) * Covarariance
                variance *= (1 - k)

                // Gain example: variance 16, accuracy 3 gives k = 16 / 25 = 0.64, moving 64%
                // toward the new fix; variance then becomes 5.76.
                Point("", latitude, longitude, newTimeStamp)
            }
        } else {
            // The first fix is taken as is, with variance equal to the accuracy squared.
            latitude = newLatitude
            longitude = newLongitude
            timeStamp = newTimeStamp
            variance = newAccuracy * newAccuracy
            isInit = true
            Point("", latitude, longitude, timeStamp)
        }
    }

    companion object {
        const val MIN_ACCURACY = 3f
    }
}
