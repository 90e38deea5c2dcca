/*
 * Runs one scripted session in a single test method, saving a text and PNG snapshot after each
 * stage; each optional stage runs only when its system property is set, and the method returns at
 * the first one missing.
 */
package by.telvolin.business.tracker

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.BatteryManager
import android.widget.CheckBox
import android.widget.EditText

import by.telvolin.business.tracker.ui.splash.SplashActivity

import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File

/**
 * The start command (see README): launches the manifest's launcher activity against the backend
 * stand-in, lets it settle and writes what the screen shows to target/start/. With -Dlogin and
 * -Dpassword it then signs in through the initial and login screens and writes the next screen too;
 * with -Dfixes="lat,lon;lat,lon;..." it then starts a track from the tracker tab, feeds those GPS
 * fixes 10 s apart and stops it. The device's part: location on, permissions granted, battery at 80 %.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACTIVITY_RECOGNITION,
            READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        locations.setProviderEnabled(GPS_PROVIDER, true)
        locations.setProviderEnabled(NETWORK_PROVIDER, true)
        // A sticky broadcast, so any receiver the app registers later still gets the level: 80 out
        // of a scale of 100.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))
        val main = next(launch(SplashActivity::class.java))
        settle()
        show(main, "1-start")
        val login = System.getProperty("login") ?: return
        // The checkbox is tapped directly; that enables submit on the initial screen.
        main.findViewById<CheckBox>(R.id.offerCheckbox).performClick()
        main.findViewById<android.view.View>(R.id.submit).performClick()
        settle()
        main.findViewById<EditText>(R.id.login).setText(login)
        main.findViewById<EditText>(R.id.password).setText(System.getProperty("password", ""))
        main.findViewById<android.view.View>(R.id.submit).performClick()
        settle()
        show(main, "2-signed-in")
        val fixes = System.getProperty("fixes") ?: return
        main.findViewById<android.view.View>(R.id.navigation_tracker).performClick()
        settle()
        main.findViewById<android.view.View>(R.id.start_button).performClick()
        settle()
        // Each "lat,lon" pair becomes one GPS fix, split again for each coordinate.
        fixes.split(";").forEachIndexed { index, fix ->
            locations.simulateLocation(Location(GPS_PROVIDER).apply {
                latitude = fix.split(",")[0].toDouble()
                longitude = fix.split(",")[1].toDouble()
                // Wall-clock times 10 s apart: index 2 is stamped 20 s after now.
                time = System.currentTimeMillis() + index * 10000L
                // Realtime stamps 10 s apart in nanoseconds, starting at 10 s: index 0 gives 10 s
                // and index 1 gives 20 s.
                elapsedRealtimeNanos = (index + 1) * 10_000_000_000L
            })
            idle(10000)
            settle()
        }
        show(main, "3-tracking")
        // A second tap on the same button stops the running track.
        main.findViewById<android.view.View>(R.id.start_button).performClick()
        settle()
        show(main, "4-track-finished")
    }

    /**
     * Thirty rounds of idle and a 50 ms sleep, about 1.5 s of real time for work on other threads.
     */
    private fun settle() = repeat(30) { idle(); Thread.sleep(50) }

    private fun show(activity: Activity, name: String) {
        val dir = File("target/start").apply { mkdirs() }
        val texts = texts(activity).joinToString("\n")
        File(dir, "$name.txt").writeText(texts + "\n")
        val view = activity.window.decorView
        // Sized to the decor view, which the qualifiers make 411×891 dp; at xxhdpi, three pixels
        // per dp, that is 1233×2673 pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name (target/start/$name.png) ==\n$texts")
    }
}
