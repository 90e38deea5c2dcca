/*
 * Runs a bound Android service that records a track. A client binds, calls getService with a
 * ViewModelStoreOwner to get the view models, then calls start, which launches a clock, location
 * updates and activity-transition detection once the view model's addTrack callback runs. Each
 * clock tick pushes time and distance to the view model and checks battery levels. stop asks the
 * view model to finish the track, then tears down every provider and the service itself.
 * getService must come before start, and start before stop, because the lateinit fields they use
 * are only set there.
 */
package by.telvolin.business.tracker.tracker

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.preference.PreferenceManager

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.eventbus.BatteryLowEventType
import by.telvolin.business.tracker.eventbus.BatteryLowLevelEvent
import by.telvolin.business.tracker.model.exception.LowBatteryException
import by.telvolin.business.tracker.ui.settings.SettingsFragment
import by.telvolin.business.tracker.ui.settings.SettingsViewModel
import by.telvolin.business.tracker.ui.tracker.TrackerViewModel
import by.telvolin.business.tracker.util.PowerConnectionReceiver

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.LocationRequest

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class TrackerService : Service() {
    /**
     * Runs on every clock tick while tracking; the battery levels are checked from the lowest, so
     * only the gravest reached stops the track, and no stop is requested again while one is under
     * way. None applies while charging, and the track level not after a forced start.
     */
    private val onTrackingClockTick : (time: String) -> Unit = { time ->
        viewModel.time.postValue(time)
        viewModel.distance.postValue(viewModel.calculateDistance())
        if (isServiceRunningInForeground()) {
            // While a client is bound, onBind has taken the service out of the foreground, so
            // there is no tracking notification to refresh.
            notificationProvider.update(time, viewModel.calculateDistance())
        }

        if (!isStopping && PowerConnectionReceiver.isBatteryLow(this, settingsViewModel.settings.value?.minimalApplicationPower ?: 0) && !PowerConnectionReceiver.isCharging(this)) {
            stop {
                // Unlike the GPS and track levels, this stop does not ask the view model to show
                // the result.
                EventBus.getDefault().post(BatteryLowLevelEvent(BatteryLowEventType.MINIMAL_APP_POWER))
            }
        }

        if (!isStopping && PowerConnectionReceiver.isBatteryLow(this, settingsViewModel.settings.value?.minimalGPSPower ?: 0) && !PowerConnectionReceiver.isCharging(this)) {
            stop {
                EventBus.getDefault().post(BatteryLowLevelEvent(BatteryLowEventType.MINIMAL_GPS_POWER))
                viewModel.showResult()
            }
        }

        if (!isStopping && !isForced && PowerConnectionReceiver.isBatteryLow(this, settingsViewModel.settings.value?.minimalTrackPower ?: 0) && !PowerConnectionReceiver.isCharging(this)) {
            stop {
                EventBus.getDefault().post(BatteryLowLevelEvent(BatteryLowEventType.MINIMAL_TRACK_POWER))
                viewModel.showResult()
            }
        }
    }

    /**
     * Mirrors the device location switch in the tracking notification.
     */
    private val locationSwitchStateListener = object : LocationSwitchStateListener {
        override fun stateChanged(enabled: Boolean) {
            notificationProvider.updateNotificationLocationState(enabled)
        }
    }

    /**
     * Maps the stored mode string to a priority: "0" gives high accuracy, "1" balanced and "2" low
     * power, and any other number gives high accuracy. A missing preference reads as "0", and a
     * non-numeric value makes parseInt throw.
     */
    private fun getPriority(): Int {
        return when (Integer.parseInt(prefs.getString(SettingsFragment.POSITIONING_MODE_PREF_KEY, "0")!!)) {
            0 -> LocationRequest.PRIORITY_HIGH_ACCURACY
            1 -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            2 -> LocationRequest.PRIORITY_LOW_POWER
            else -> LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Looks for this class among the running services and returns its foreground flag, or false if
     * it is not listed.
     */
    private fun isServiceRunningInForeground(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TrackerService::class.java.name == service.service.className) {
                return service.foreground
            }
        }

        return false
    }

    /**
     * Multiplies the matching positioning mode's interval by 100 to get milliseconds. An interval
     * of 30 gives 3000 ms, and no match or no settings falls back to 60, giving 6000 ms. With no
     * stored mode the interval is 3000 ms.
     */
    private fun getLocationInterval(): Long {
        val id = prefs.getString(SettingsFragment.POSITIONING_MODE_PREF_KEY, null)
        return if (id != null) {
            val positioningMode =
                    settingsViewModel.settings.value?.positioningModes?.find { it.id == Integer.parseInt(id) }
            val interval = positioningMode?.interval ?: 60
            (interval * 100).toLong()
        } else 3_000L
    }

    private val binder = TrackerBinder()

    /**
     * Set by getService and used to scope both view models.
     */
    private lateinit var storeOwner: ViewModelStoreOwner

    private lateinit var prefs: SharedPreferences

    private lateinit var trackingClock: TrackingClock
    private lateinit var notificationProvider: NotificationProvider

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var viewModel : TrackerViewModel

    private lateinit var settingsViewModel : SettingsViewModel

    private lateinit var locationProvider: LocationProvider

    private lateinit var activityTransitionProvider: ActivityTransitionProvider

    /**
     * True from start's addTrack callback until stopAndClearData. It blocks a second start and
     * makes onUnbind promote the service to the foreground.
     */
    private var isServiceRunningInBackground : Boolean = false

    /**
     * Holds start's force flag.
     */
    private var isForced : Boolean = false

    /**
     * Reset to false only by the next start.
     */
    private var isStopping : Boolean = false

    /**
     * Prefs are loaded here because getPriority and getLocationInterval read them during start.
     */
    override fun onCreate() {
        setupPreferences()
        super.onCreate()
    }

    /**
     * A bound client takes the service out of the foreground and removes its notification.
     */
    override fun onBind(intent: Intent?): IBinder {
        stopForeground(true)
        return binder
    }

    /**
     * Reached instead of onBind because onUnbind returns true.
     */
    override fun onRebind(intent: Intent?) {
        stopForeground(true)
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        if (isServiceRunningInBackground) {
            // Uses an empty time string if no tick has posted a value yet.
            val notification = notificationProvider.update(viewModel.time.value ?: "", viewModel.calculateDistance())
            startForeground(NotificationProvider.TRACKER_NOTIFICATION_ID, notification)
        }

        return true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        activityTransitionProvider.handleIntent(intent)

        // Stop tracking when started from the notification action
        if (intent?.extras?.getBoolean(NotificationProvider.CANCELLED_FROM_NOTIFICATION, false) == true) {
            stop {}
        }

        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Unless forced, this throws LowBatteryException when the battery is below minimalTrackPower
     * (10 if settings are absent) and not charging. It throws if a track is already running.
     * Everything else happens only when addTrack invokes its callback.
     */
    fun start(force: Boolean) {
        if (!force) {
            val minimalTrackPower = settingsViewModel.settings.value?.minimalTrackPower ?: 10
            if (PowerConnectionReceiver.isBatteryLow(this, minimalTrackPower) && !PowerConnectionReceiver.isCharging(this))
                throw LowBatteryException(resources.getString(R.string.low_battery_error))
        }

        if (isServiceRunningInBackground) throw Exception(resources.getString(R.string.running_service_detected))

        viewModel.addTrack {
            isServiceRunningInBackground = true
            isForced = force
            isStopping = false

            viewModel.isLocationServiceRunning.postValue(true)

            notificationProvider = NotificationProvider(this)

            // Makes this a started service so it stays alive after the client unbinds, which
            // onUnbind needs in order to go foreground.
            startService(Intent(this, TrackerService::class.java))

            trackingClock = TrackingClock.Builder()
                    .onTick(onTrackingClockTick)
                    .build()
                    .start()

            // Location points go straight to the view model's onPoint, at most every 500 ms.
            locationProvider = LocationProvider.Builder(this)
                    .interval(getLocationInterval())
                    .fastestInterval(500)
                    .priority(getPriority())
                    .onPoint(viewModel.onPoint)
                    .onLocationSwitchStateListener(locationSwitchStateListener)
                    .build()

            locationProvider.startLocationService()

            // Watches for entering the still state and forwards each transition to the view model.
            activityTransitionProvider = ActivityTransitionProvider.Builder(this)
                    .transitions(listOf(ActivityTransition.ACTIVITY_TRANSITION_ENTER))
                    .activities(listOf(DetectedActivity.STILL))
                    .onTransition(viewModel.onTransition)
                    .build()
        }
    }

    /**
     * Both the success and the error path of finishTrack tear everything down and then call
     * onComplete. On a non-null error, the notification shows its message, or a fixed fallback
     * text.
     */
    fun stop(onComplete: () -> Unit) {
        isStopping = true
        // Clears any location-off state in the notification before teardown.
        notificationProvider.updateNotificationLocationState(true)

        viewModel.finishTrack({
            stopAndClearData(onComplete)
        }, { error ->
            stopAndClearData(onComplete)
            if (error != null) {
                notificationProvider.error(error.message ?: "Ошибка")
            }
        })
    }

    /**
     * Clears the running flag first, so a later unbind does not re-promote the service. onComplete
     * runs last, after stopSelf has been requested.
     */
    private fun stopAndClearData(onComplete: () -> Unit) {
        isServiceRunningInBackground = false

        trackingClock.stop()

        locationProvider.removeLocationUpdates()

        activityTransitionProvider.unregister()

        stopForeground(true)
        stopSelf()

        onComplete()
    }

    inner class TrackerBinder : Binder() {
        /**
         * Stores the owner and re-fetches both view models from it on every call, then hands the
         * bound client this service instance.
         */
        fun getService(storeOwner: ViewModelStoreOwner) : TrackerService {
            this@TrackerService.storeOwner = storeOwner
            injectViewModel()
            return this@TrackerService
        }
    }

    private fun injectViewModel() {
        Application.appComponent?.inject(this)
        // Both view models come from the same owner and factory, so they are the instances the UI
        // sharing that owner sees.
        viewModel = ViewModelProvider(storeOwner, viewModelFactory).get(TrackerViewModel::class.java)
        settingsViewModel = ViewModelProvider(storeOwner, viewModelFactory).get(SettingsViewModel::class.java)
    }

    private fun setupPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
    }
}
