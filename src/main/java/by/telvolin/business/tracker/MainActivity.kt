/*
 * Hosts the app's navigation and connects the user interface to two bound background services, one
 * for tracking and one for location requests. Lifecycle callbacks bind and unbind those services.
 * EventBus handlers and a power-connection receiver are live only between onStart and onStop.
 * Incoming chat pushes become system notifications, and tapping one routes back through
 * onNewIntent to the chat screen. A lighter path shows error and warning alerts with a fading
 * shadow overlay and plays sounds from user-chosen paths. Auto-tracking is checked once after
 * startup and again on each charging-state event.
 */
package by.telvolin.business.tracker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager

import by.telvolin.business.tracker.eventbus.BatteryLowEventType
import by.telvolin.business.tracker.eventbus.BatteryLowLevelEvent
import by.telvolin.business.tracker.eventbus.ChargingStateChangedEvent
import by.telvolin.business.tracker.eventbus.NewRemoteMessageEvent
import by.telvolin.business.tracker.eventbus.OfferNotAcceptedEvent
import by.telvolin.business.tracker.eventbus.PushTokenUpdatedEvent
import by.telvolin.business.tracker.eventbus.SoundEvent
import by.telvolin.business.tracker.eventbus.UnauthorizedEvent
import by.telvolin.business.tracker.model.ChatNotificationPayload
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.exception.LowBatteryException
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.navigation.Navigator
import by.telvolin.business.tracker.navigation.Router
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import by.telvolin.business.tracker.tracker.LocationRequestService
import by.telvolin.business.tracker.tracker.NotificationProvider
import by.telvolin.business.tracker.tracker.PermissionsChecker
import by.telvolin.business.tracker.tracker.TrackerService
import by.telvolin.business.tracker.ui.chat.ChatFragment
import by.telvolin.business.tracker.ui.chats.ChatsViewModel
import by.telvolin.business.tracker.ui.login.LoginViewModel
import by.telvolin.business.tracker.ui.offer.OfferFeature
import by.telvolin.business.tracker.ui.profile.ProfileViewModel
import by.telvolin.business.tracker.ui.settings.SettingsFragment
import by.telvolin.business.tracker.util.PowerConnectionReceiver

import com.google.firebase.messaging.RemoteMessage
import com.tapadoo.alerter.Alerter

import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every helper that touches views, navigator or prefs assumes onCreate has finished its setup
 * steps in their written order.
 */
class MainActivity : AppCompatActivity() {

    @Inject
    lateinit var factory: ViewModelProvider.Factory
    /**
     * Default shared preferences, assigned in setupPreferences; setupInitialTab and the tracking
     * and sound helpers read them, so they must not run earlier.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var chatsViewModel: ChatsViewModel

    @Inject
    lateinit var credentialsRepository: CredentialsRepository
    /**
     * Set once in onCreate from the stored default-screen preference; a stored "2" gives 2.
     */
    var initialTabIndex = 0
    /**
     * Holds only the most recently started sound, so onPause and onDestroy affect that player
     * alone.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Null until the binder connection delivers the service; every use goes through ?. so calls
     * made before binding do nothing.
     */
    private var trackerService: TrackerService? = null
    var locationRequestService: LocationRequestService? = null
    private val permissionChecker = PermissionsChecker()
    private val offerFeature = OfferFeature(true)
    /**
     * Registered in onStart for power connected and disconnected broadcasts and unregistered in
     * onStop, so it only listens while the activity is visible.
     */
    private val powerConnectionReceiver = PowerConnectionReceiver()
    lateinit var navigator: Navigator

    /**
     * setContentView must come before setupNavigator, because findNavController looks up the nav
     * host view. prefs must be assigned before setupInitialTab reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        injectDependencies()
        setupPreferences()
        setupInitialTab()
        setupNavigator()
        // Runs on a background timer thread after 1200 ms, then hops to the UI thread. By then the
        // bind requested in onStart may have connected; if trackerService is still null the
        // running-state check is not false and nothing starts.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    startTrackingIfAutoTrackingEnabled()
                }
            }
        }, 1200)
        // Comes after setupNavigator because it may navigate straight to a chat when the activity
        // is opened from a notification.
        handleNotificationIntent(intent)
    }

    /**
     * A notification tap reaching an existing instance is routed here, so the same chat routing
     * runs without recreating the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleNotificationIntent(intent)
    }

    override fun onStart() {
        // Subscribing here and unsubscribing in onStop means events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this)
        registerReceiver(powerConnectionReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED).apply { addAction(Intent.ACTION_POWER_DISCONNECTED) })
        super.onStart()
        bindTrackerService()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(powerConnectionReceiver)
        // unbindService throws IllegalArgumentException for a connection that is not bound, which
        // happens when the location request service was never bound because no token was stored.
        try {
            unbindService(trackerServiceConnection)
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        try {
            unbindService(locationRequestServiceConnection)
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // MediaPlayer.stop throws IllegalStateException in some player states, so the failure is
        // only logged.
        try {
            mediaPlayer?.stop()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Frees the last player's native resources; earlier players were already released in
        // playSound.
        mediaPlayer?.release()
        super.onDestroy()
    }

    //========= EventBus ==========//
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChargingStateChangedEvent(event: ChargingStateChangedEvent) {
        // Each charging change re-checks the setting and charge state, so plugging in can start
        // tracking while the activity is visible.
        startTrackingIfAutoTrackingEnabled()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushTokenUpdatedEvent(event: PushTokenUpdatedEvent) {
        // The empty callback means the result of saving the new push token is ignored here.
        loginViewModel.savePushToken {}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryLowLevelEvent(event: BatteryLowLevelEvent) {
        // A null payload is ignored. The two tracking-related levels show the same message, while
        // MINIMAL_APP_POWER closes the activity.
        event.data?.let {
            when (it) {
                BatteryLowEventType.MINIMAL_TRACK_POWER -> {
                    showError(
                        Error(
                            getString(R.string.default_error_title),
                            getString(R.string.low_power_error_message_tracking_stopped)
                        )
                    ) {

                    }
                }
                BatteryLowEventType.MINIMAL_GPS_POWER -> {
                    showError(
                        Error(
                            getString(R.string.default_error_title),
                            getString(R.string.low_power_error_message_tracking_stopped)
                        )
                    ) {

                    }
                }
                BatteryLowEventType.MINIMAL_APP_POWER -> {
                    shutApplicationDown()
                }
                else -> {
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnauthorizedEvent(event: UnauthorizedEvent) {
        // Saving an empty string makes later bindAndStartLocationRequestService calls return
        // early, because it treats an empty token like a missing one.
        credentialsRepository.saveToken("")
        navigator.navigate(Destination.ANY_TO_INITIAL)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOfferNotAcceptedEvent(event: OfferNotAcceptedEvent) {
        offerFeature.showOffer(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewRemoteMessageEvent(event: NewRemoteMessageEvent) {
        // The chat list is refreshed for every push, even when the message later produces no
        // notification.
        chatsViewModel.refresh(false)
        handleRemoteMessage(event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSoundEvent(event: SoundEvent) {
        // Goes through playSound, so an empty or null path from the event plays nothing.
        playSound(event.data)
    }

    fun stopTracking(onComplete: () -> Unit) {
        // onComplete is called only if the service is bound; with trackerService null the callback
        // never runs.
        trackerService?.stop {
            onComplete()
        }
    }

    /**
     * Reads the launching intent's extras, so a caller picks the first screen by putting a
     * Destination id under INITIAL_TAB_KEY and optional arguments under INITIAL_TAB_BUNDLE_KEY. An
     * id that Destination.valueOf cannot map yields null and no navigation.
     */
    private fun setupNavigator() {
        navigator = Router(findNavController(R.id.nav_host_fragment))
        // getInt falls back to the default tab id when the key is absent, but the id is null when
        // the intent has no extras at all, and then no navigation happens.
        val destinationId = intent.extras?.getInt(INITIAL_TAB_KEY, DEFAULT_TAB_DESTINATION.id)
        val bundle = intent.extras?.getBundle(INITIAL_TAB_BUNDLE_KEY)
        destinationId?.let { id ->
            Destination.valueOf(id)?.let { dest ->
                navigator.navigate(dest, bundle)
            }
        }
    }


    fun setupInitialTab() {
        // The value is stored as a string, so it is parsed here; a stored value that is not a
        // number makes toInt throw NumberFormatException.
        initialTabIndex =
            prefs.getString(SettingsFragment.DEFAULT_SCREEN_PREF_KEY, "0")!!.toInt()
    }

    private fun setupPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Both conditions are required: the auto-tracking setting defaults to false when unset, and
     * the device must currently be charging.
     */
    private fun isAutoTrackingEnabledAndCharging() =
        prefs.getBoolean(SettingsFragment.AUTO_TRACKING_PREF_KEY, false)
                && PowerConnectionReceiver.isCharging(this)

    fun startTrackingIfAutoTrackingEnabled() {
        if (isAutoTrackingEnabledAndCharging()) {
            // Only an explicit false starts tracking. A null service, view model or value, or a
            // true value, leaves things as they are.
            if (trackerService?.viewModel?.isLocationServiceRunning?.value == false) {
                startTracking()
                // The toast is shown once startTracking returns, even if that call showed a
                // location or battery warning instead of starting.
                Toast.makeText(
                    this@MainActivity,
                    getString(R.string.auto_tracking_running),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    fun startTracking() {
        // When location services are off, the error sound plays and the settings prompt appears,
        // and the tracker is never asked to start.
        if (!permissionChecker.isLocationServicesAvailable(this)) {
            try {
                playSound(prefs.getString(SettingsFragment.ERROR_SOUND_PREF_KEY, null))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            showLocationDisabledWarning()
            return
        }
        try {
            // false is the argument used for a normal start. The low-battery alert's start button
            // passes true after the user confirms.
            trackerService?.start(false)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // A LowBatteryException gets an alert that lets the user start anyway. Any other
            // exception shows its localized message, or the default text when that message is
            // null.
            if (ex is LowBatteryException) {
                showLowBatteryWarning(ex)
            } else {
                showError(
                    Error(
                        getString(R.string.start_service_error_title),
                        ex.localizedMessage ?: getString(R.string.start_service_error_default_message)
                    )
                ) {}
            }
        }
    }

    private fun bindTrackerService() {
        // BIND_AUTO_CREATE creates the service if needed. trackerService is filled in later, in
        // the connection's onServiceConnected.
        bindService(
            Intent(this, TrackerService::class.java),
            trackerServiceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * Called from outside this activity. Binding twice with the same connection does not deliver a
     * second connection callback.
     */
    fun bindAndStartLocationRequestService() {
        // skip binding when no auth token is stored
        if (credentialsRepository.getToken().isNullOrEmpty()) {
            return
        }
        bindService(
            Intent(this, LocationRequestService::class.java),
            locationRequestServiceConnection,
            BIND_AUTO_CREATE
        )
    }

    fun stopLocationRequestService() {
        // Does nothing if the location request service never connected.
        locationRequestService?.stop()
    }

    private fun playSound(path: String?) {
        // An empty or missing path skips playback. Each call releases and replaces mediaPlayer, so
        // onPause only stops the most recent sound and onDestroy releases it.
        if (path.isNullOrEmpty()) return
        // Releasing first frees the previous player before its reference is overwritten. If
        // MediaPlayer.create cannot open the URI it returns null, so start is skipped.
        try {
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(this, Uri.parse(path))
            mediaPlayer?.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun hideShadow() {
        // The overlay stops taking touches at once, while the 350 ms linear fade to transparent
        // continues.
        shadow.isClickable = false
        shadow.isFocusable = false
        val animator = shadow.animate()
        animator.interpolator = LinearInterpolator()
        animator.duration = 350
        animator.alpha(0.0f)
        animator.start()
    }

    private fun showShadow() {
        shadow.isClickable = true
        shadow.isFocusable = true
        // Tapping the dimmed area dismisses the current alert and fades the overlay out, the same
        // as pressing cancel.
        shadow.setOnClickListener {
            Alerter.hide()
            hideShadow()
        }
        val animator = shadow.animate()
        animator.interpolator = LinearInterpolator()
        animator.duration = 350
        animator.alpha(1.0f)
        animator.start()
    }

    fun showError(error: Error, onClose: () -> Unit) {
        // A null or empty message shows nothing and hides any alert already on screen; in that
        // case onClose is not called by this method.
        if (!error.message.isNullOrEmpty()) {
            Alerter.create(this).setTitle(error.title ?: getString(R.string.default_error_title))
                    .enableIconPulse(false).setIcon(R.drawable.ic_error)
                    .setIconColorFilter(Color.BLACK)
                    .setDuration(5000).setBackgroundDrawable(
                        resources.getDrawable(
                            R.drawable.border_bottom_background
                        )
                    )
                    .setTextAppearance(R.style.Alert_SubtitleText)
                    .setTitleAppearance(R.style.Alert_TitleText).setText(error.message)
                    .setOnHideListener {
                        onClose()
                    }
                    .show()
        } else {
            // Lets callers clear a visible alert by passing an error with no message.
            Alerter.hide()
        }
    }

    private fun showLocationDisabledWarning() {
        // Unlike the error alerts, this one never times out. Its show and hide listeners drive the
        // shadow overlay, so the screen stays dimmed until the alert is dismissed.
        Alerter.create(this).setTitle(getString(R.string.location_disabled_error_title))
            .enableIconPulse(false).enableInfiniteDuration(true).setBackgroundColorInt(Color.WHITE)
            .setIcon(R.drawable.ic_cursor).setIconColorFilter(ContextCompat.getColor(this, R.color.colorAccent))
            .setBackgroundDrawable(resources.getDrawable(R.drawable.border_bottom_background))
            .setOnHideListener {
                hideShadow()
            }
            .setOnShowListener {
                showShadow()
            }
            .setTextAppearance(R.style.Alert_SubtitleText)
            .setTitleAppearance(R.style.Alert_TitleText)
            .setText(getString(R.string.location_disabled_error_message))
            .addButton(
                getString(R.string.location_disabled_error_cancel),
                R.style.AlertButton,
                View.OnClickListener {
                    Alerter.hide()
                    hideShadow()
                })
            .addButton(
                getString(R.string.location_disabled_error_open_settings),
                R.style.AlertButton,
                View.OnClickListener {
                    // Opens the system location settings screen, then dismisses the prompt; the
                    // user must start tracking again on return.
                    startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    Alerter.hide()
                    hideShadow()
                })
            .show()
    }

    private fun showLowBatteryWarning(ex: LowBatteryException) {
        // Auto-hides after 5000 ms like showError, but offers a button to start tracking despite
        // the low battery.
        Alerter.create(this).setTitle(getString(R.string.start_service_error_title))
                .enableIconPulse(false).setIcon(R.drawable.ic_error).setIconColorFilter(Color.BLACK)
                .setDuration(5000).setBackgroundDrawable(
                    resources.getDrawable(
                        R.drawable.border_bottom_background
                    )
                )
                .setTextAppearance(R.style.Alert_SubtitleText)
                .setTitleAppearance(R.style.Alert_TitleText).setText(ex.message)
                .addButton(
                    getString(R.string.low_battery_error_cancel),
                    R.style.AlertButton,
                    View.OnClickListener {
                        Alerter.hide()
                        hideShadow()
                    })
                .addButton(
                    getString(R.string.low_battery_error_start),
                    R.style.AlertButton,
                    View.OnClickListener {
                        // Passing true is the confirmed start after the user accepts the
                        // low-battery warning.
                        trackerService?.start(true)
                        Alerter.hide()
                        hideShadow()
                    })
                .show()
    }

    private fun shutApplicationDown() {
        finish()
    }

    private fun handleRemoteMessage(remoteMessage: RemoteMessage?) {
        // A null message, or a payload that ChatNotificationPayload.from rejects, produces no
        // sound and no notification.
        if (null == remoteMessage) return
        var data: ChatNotificationPayload? = null
        try {
            data = ChatNotificationPayload.from(remoteMessage.data)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if (data == null) return
        // If the user is already viewing this chat, no sound or notification is produced.
        getVisibleFragment()?.let { fragment ->
            if (fragment is ChatFragment) {
                if (data.chat_id == fragment.chatId.toString()) return
            }
        }

        // The sound only plays when the notification-sound setting is on; it defaults to off.
        if (prefs.getBoolean(SettingsFragment.IS_NOTIFICATION_SOUND_ENABLED, false)) {
            playSound(prefs.getString(SettingsFragment.NOTIFICATION_SOUND, null))
        }

        // The payload rides in the "data" extra, which handleNotificationIntent reads when the
        // notification is tapped.
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.putExtra("data", data)
        // Each chat's id is its request code, so every chat's notification keeps its own payload.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            data.chat_id.toIntOrNull() ?: 0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The title and text prefer the push's own notification block and fall back to payload
        // fields. The notification is built with no sound because playSound above already handles
        // audio.
        val notification =
            NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setContentTitle(remoteMessage.notification?.title ?: data.chat_title)
                .setContentText(remoteMessage.notification?.body ?: data.message)
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.notification?.body ?: data.message))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_chat)
                .setSound(null)
                .setChannelId(NotificationProvider.CHANNEL_ID)
                .build()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. The channel is created with no sound
        // and with vibration on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    NotificationProvider.CHANNEL_ID,
                    applicationContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationChannel.setSound(null, null)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // The id is the low 32 bits of the current time, so each push gets its own notification
        // instead of replacing the previous one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // Reads the payload that handleRemoteMessage attached, for both a cold start from onCreate
        // and a tap routed through onNewIntent.
        var data: ChatNotificationPayload? = null
        try {
            data = intent?.extras?.getParcelable("data")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        Log.e("notification", "MainActivity RemoteMessage received: ${data?.toString()}")
        if (data != null) {
            Log.e("notification", "Parsed intent data: $data")
            // An empty chat id is ignored. A non-numeric one would make toInt below throw
            // NumberFormatException.
            if (data.chat_id.isEmpty()) return
            // If the chat is already on screen the method returns before removing the extra.
            getVisibleFragment()?.let { fragment ->
                if (fragment is ChatFragment) {
                    if (data.chat_id == fragment.chatId.toString()) return
                }
            }
            val arguments = Bundle()
            arguments.putInt("chatId", data.chat_id.toInt())
            navigator.navigate(Destination.CHATS_TO_CHAT, arguments)
            // Removing the payload after navigating keeps a later call on the same intent from
            // opening the chat again.
            intent?.removeExtra("data")
        }
    }

    private fun getVisibleFragment(): Fragment? {
        // The nav host's child fragment manager holds the destination fragments, and the first
        // entry is the one compared against ChatFragment.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        navHost?.let { navHostFragment ->
            val childFragments = navHostFragment.childFragmentManager.fragments
            if (childFragments != null) {
                return childFragments[0]
            }
        }
        return null
    }

    private fun injectDependencies() {
        // Injection fills factory and credentialsRepository, so it must run before any
        // ViewModelProvider call uses factory. The view models are scoped to this activity.
        Application.appComponent?.inject(this)
        profileViewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
        loginViewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
        chatsViewModel = ViewModelProvider(this, factory).get(ChatsViewModel::class.java)
    }

    private val trackerServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        // Assumes the binder is TrackerService's own binder type. From this point startTracking
        // and stopTracking reach the service.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            trackerService =
                (binder as TrackerService.TrackerBinder).getService(this@MainActivity)
        }
    }

    private val locationRequestServiceConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {

            }

            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // The activity is handed to the service when its reference is taken from the
                // binder.
                locationRequestService =
                    (binder as LocationRequestService.LocationRequestServiceBinder).getService(
                        this@MainActivity
                    )
                // start the bound service after a short delay
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            locationRequestService?.start()
                        }
                    }
                }, 500)
            }
        }

    companion object {

        /**
         * Used as the fallback destination id in setupNavigator when the extras lack
         * INITIAL_TAB_KEY, and also as the target after an unauthorized response.
         */
        val DEFAULT_TAB_DESTINATION = Destination.ANY_TO_INITIAL
        const val INITIAL_TAB_KEY = "INITIAL_TAB_KEY"
        const val INITIAL_TAB_BUNDLE_KEY = "INITIAL_TAB_BUNDLE_KEY"
    }
}
