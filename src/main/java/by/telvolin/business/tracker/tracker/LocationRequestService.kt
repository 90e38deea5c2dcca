/*
 * Bound service that, while running, answers GeoPositionRequest events from EventBus by fetching
 * the last known location and posting it to a TrackerViewModel. A client binds, which halts any
 * earlier run, and then calls getService on the binder to hand over a ViewModelStoreOwner before
 * calling start. The view model exists only after that call. When the last client unbinds during a
 * run, the service moves to the foreground. A start intent carrying the cancel extra, or a new
 * bind, ends the run through stop.
 */
package by.telvolin.business.tracker.tracker

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.HandlerThread
import android.os.IBinder
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.eventbus.GeoPositionRequest
import by.telvolin.business.tracker.ui.tracker.TrackerViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Сервис для запроса текущей геолокации
 */
class LocationRequestService : Service() {

    private val binder = LocationRequestServiceBinder()

    private var notificationProvider: LocationRequestNotificationProvider? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var viewModel: TrackerViewModel

    private lateinit var storeOwner: ViewModelStoreOwner

    /**
     * Guards start against a second EventBus registration, which EventBus rejects; onUnbind reads
     * it to decide whether to go foreground.
     */
    var isRunning = false

    private var handlerThread: HandlerThread? = null

    override fun onBind(intent: Intent) = binder
        .also { //При подключении какого-нибудь клиента к сервису, останавливаемся.
            stop()
        }

    override fun onRebind(intent: Intent?) {
        stop()
        super.onRebind(intent)
    }

    /**
     * Returning true makes Android call onRebind, and with it stop, when a client binds again
     * later.
     */
    override fun onUnbind(intent: Intent?): Boolean = true
        .also {
            // If work is still running when the last client leaves, the service moves to the
            // foreground under its own notification id.
            if (isRunning)
                startForeground(
                    LocationRequestNotificationProvider.LOCATION_REQUEST_NOTIFICATION_ID,
                    notificationProvider?.buildNotification()
                )
        }

    /**
     * With START_NOT_STICKY, Android does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY
        .also {
            if (intent?.extras?.getBoolean(
                    LocationRequestNotificationProvider.CANCELLED_FROM_NOTIFICATION,
                    false
                ) == true
            ) stop() //Если сервис стартует и в интенте передаётся CANCELLED_FROM_NOTIFICATION, значит пора прекратить запрос геолокации
        }

    fun start() {
        if (isRunning) return
        isRunning = true
        EventBus.getDefault().register(this)
        notificationProvider = LocationRequestNotificationProvider(this)
        // Starting itself makes the service outlive its bound clients until stopSelf runs in stop.
        startService(Intent(this, LocationRequestService::class.java))
        handlerThread = HandlerThread("BusinessTrackerThread")
            .apply {
                start()
            }
    }

    fun stop() {
        isRunning = false
        stopForeground(true)
        stopSelf()
        EventBus.getDefault().unregister(this)
        handlerThread?.quit()
    }

    /**
     * Runs on the main thread and reads viewModel, so it throws if an event arrives before any
     * getService call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGeoPositionRequest(event: GeoPositionRequest) {
        LocationProvider.Builder(this)
            .build()
            .getLastLocation {
                viewModel.postLastKnownLocation(it)
            }
    }

    private fun injectViewModel() {
        // If appComponent is null, nothing is injected and reading viewModelFactory on the next
        // line throws.
        Application.appComponent?.inject(this)
        viewModel = ViewModelProvider(storeOwner, viewModelFactory).get(TrackerViewModel::class.java)
    }

    inner class LocationRequestServiceBinder : Binder() {
        /**
         * Each call replaces the stored owner and fetches the view model again; the same owner
         * yields the same TrackerViewModel instance.
         */
        fun getService(storeOwner: ViewModelStoreOwner): LocationRequestService {
            this@LocationRequestService.storeOwner = storeOwner
            injectViewModel()
            return this@LocationRequestService
        }
    }
}
