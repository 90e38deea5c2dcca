package by.telvolin.business.tracker

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import by.telvolin.business.tracker.tracker.LocationRequestService
import by.telvolin.business.tracker.tracker.TrackerService

import io.reactivex.schedulers.Schedulers

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import stubs.device.AndroidKeyStoreProvider
import stubs.server.TrackerServer

import java.time.Duration

/**
 * Runs the app on Robolectric against a fresh backend stand-in per test, on one port per run, which
 * the tracker.url property hands to the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var server: TrackerServer
    lateinit var trackerService: TrackerService
    lateinit var locationRequestService: LocationRequestService
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun startServer() {
        AndroidKeyStoreProvider.install()
        // Port 0 lets the first test take a free port. Later tests reuse it, so the tracker.url
        // set once stays valid.
        server = TrackerServer.start(port)
        if (port == 0) {
            port = server.url().substringAfterLast(':').toInt()
            System.setProperty("tracker.url", server.url())
        }
        // The system's part: a bound service hands its binder to the activity's connection.
        trackerService = bindable(TrackerService::class.java)
        locationRequestService = bindable(LocationRequestService::class.java)
    }

    /**
     * Creates the service and registers its binder, so a bindService for this intent connects to
     * this instance.
     */
    private fun <T : Service> bindable(type: Class<T>): T {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(type).create().get()
        val intent = Intent(app, type)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), service.onBind(intent))
        return service
    }

    @After
    fun stopAll() {
        try {
            // Nothing unbinds the location-request service here, so it would still hear later tests' pushes.
            if (locationRequestService.isRunning) locationRequestService.stop()
            // Newest activity first. runCatching keeps one failing teardown from skipping the
            // rest.
            controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        } finally {
            // Drops the requests still retrying, which would reach the next test's server.
            Schedulers.shutdown()
            // Restarted so the next test's Rx work has schedulers again.
            Schedulers.start()
            // Stopped after the retries are dropped.
            server.stop()
        }
    }

    /**
     * Every controller is kept so stopAll can tear it down.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /** Opens the activity that [from] started last, once it has started one, as the system would. */
    fun next(from: Activity): Activity {
        // Robolectric only records started intents; waiting first keeps the read below from
        // getting null.
        await { shadowOf(from).peekNextStartedActivity() != null }
        // Unlike the peek above, this takes the intent off the queue.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * Advances only the main looper's clock; background threads run on their own.
     */
    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the main looper, [step] ms at a time, and the app's background threads run until [done] holds. */
    fun await(step: Long = 100, done: () -> Boolean) {
        // Wall-clock limit of 60 s. Each round also sleeps 20 ms so background threads can
        // progress.
        val end = System.currentTimeMillis() + 60000
        while (true) {
            idle(step)
            if (done()) return
            // Checked after done(), so a condition met on the last round still passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The texts the window shows. */
    fun texts(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        fun walk(view: View) {
            // A hidden view ends the walk for its whole subtree.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) found += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return found
    }

    companion object {
        /**
         * Kept in the companion, so it is shared by every test in the run.
         */
        var port = 0
    }
}
