/*
 * Exercises the map tab, the status picker and the track history on Robolectric against
 * AppTestBase's per-test server. signIn grants permissions, enables both location providers,
 * stores a token through the app's credentials repository and waits until MapFragment shows; track
 * and point seed the server's tracks. Places shadows the platform geocoder so that each lookup
 * returns the address list a test sets. Helpers search the whole fragment tree for the shown
 * fragment, and they read the map's markers, polylines, info window and each fragment's map field
 * by reflection.
 */
package by.telvolin.business.tracker

import android.Manifest
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import by.telvolin.business.tracker.ui.history.HistoryFragment
import by.telvolin.business.tracker.ui.history.HistoryMapFragment
import by.telvolin.business.tracker.ui.map.MapFragment
import by.telvolin.business.tracker.ui.splash.SplashActivity

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.server.TrackerServer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@Config(shadows = [MapHistoryTest.Places::class])
class MapHistoryTest : AppTestBase() {

    /** The platform geocoder: every lookup finds the address a test sets. */
    @Implements(Geocoder::class)
    class Places {
        /**
         * Ignores the coordinates and the max count and returns the shared list as it was set.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = address
        /**
         * Held in the companion, so a value set by one test stays for later tests in the same
         * process; only mapTabShowsMyLocation sets it.
         */
        companion object { var address = listOf<Address>() }
    }

    private lateinit var main: MainActivity
    private val gps get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
    private val nav get() = Navigation.findNavController(main, R.id.nav_host_fragment)

    @Test
    fun mapTabShowsMyLocation() {
        // The expected line joins locality and country with ", ", adds ". ", then the street and
        // the house number separated by a space.
        Places.address = listOf(Address(Locale("ru")).apply {
            locality = "Минск"; countryName = "Беларусь"; thoroughfare = "пр. Независимости"; featureName = "4"
        })
        signIn()
        val map = map(shown<MapFragment>()!!)
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 53.9; longitude = 27.56; time = 1 })
        await { text(R.id.address_name).isNotEmpty() }
        assertEquals("Минск, Беларусь. пр. Независимости 4", text(R.id.address_name))
        assertEquals(LatLng(53.9, 27.56), markers(map).single().position)
        assertEquals(LatLng(53.9, 27.56), map.cameraPosition.target)
        assertEquals(17f, map.cameraPosition.zoom)
        // GPS is still enabled from signIn, yet disabling only the network provider already makes
        // the location button report that services are off.
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        view(R.id.location).performClick()
        assertEquals("Службы геолокации отключены", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun statusPickerUpdatesProfile() {
        signIn()
        await { text(R.id.status) == "На работе" }
        view(R.id.status).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        idle()
        assertEquals(listOf("На работе", "В пути", "Обед"), (0..2).map { dialog.listView.adapter.getItem(it) })
        assertEquals(0, dialog.listView.checkedItemPosition)
        shadowOf(dialog.listView).performItemClick(2)
        await { text(R.id.status) == "Обед" && !dialog.isShowing }
        // List position 2 was saved on the server as status 3.
        assertEquals(3, server.users["ivanov"]!!.status)
    }

    @Test
    fun historyListsTracksAndRefreshes() {
        // Track 2 is deleted on the server, so only tracks 3 and 1 should be listed.
        track(1); track(2, "DELETED"); track(3)
        openHistory()
        // Each row shows the track id and its date, newest first; the track name is not among the
        // row's texts.
        assertEquals(listOf(listOf("3", date(3)), listOf("1", date(1))), rows().map { texts(it) })
        track(4)
        // Calls the pull-to-refresh listener directly instead of animating a pull.
        history(R.id.refreshLayout).field<SwipeRefreshLayout.OnRefreshListener>("mListener").onRefresh()
        await { rows().size == 3 }
        assertEquals(listOf("4", "3", "1"), titles())
    }

    @Test
    fun selectedTrackShowsOnMap() {
        // The points are given out of time order: minutes 1, 2 and 3 belong to А, В and Б, so when
        // sorted by locationDate the route runs 53.90, 53.91, 53.92.
        track(1, "FINISHED", point(53.92, 3, "Б"), point(53.90, 1, "А"), point(53.91, 2, "В"))
        track(2)
        openHistory()
        tap("1"); tap("2")
        // With two tracks selected the show button is hidden at scale 0; tapping track 2 again
        // leaves only track 1, and the button scales back to 1.
        assertEquals(0f, history(R.id.show_history).scaleX)
        tap("2")
        assertEquals(1f, history(R.id.show_history).scaleX)
        history(R.id.show_history).performClick()
        await { shown<HistoryMapFragment>() != null }
        val screen = shown<HistoryMapFragment>()!!
        val points = screen.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        points.getChildAt(0).performClick()
        val map = map(screen)
        await { markers(map).size == 3 }
        val route = listOf(53.90, 53.91, 53.92).map { LatLng(it, 27.5) }
        // A single polyline runs through the points in time order, and the markers and their
        // titles follow the same order.
        assertEquals(route, map.field<List<Polyline>>("polylines").single().points)
        assertEquals(route, markers(map).map { it.position })
        assertEquals(listOf("А", "В", "Б"), markers(map).map { it.title })
        // The point rows follow the same order, so row 1 is the minute-2 point with its label, its
        // time and its address.
        assertEquals(listOf("Дата местоположения: ", time(2), "В"), texts(points.getChildAt(1)))
        points.getChildAt(1).performClick()
        // Tapping a point row opens the info window of the marker at the same index.
        assertTrue(markers(map)[1].isInfoWindowShown)
        assertEquals(listOf("В", "Дата местоположения: " + time(2)), texts(map.field<View>("infoWindow")))
    }

    @Test
    fun removeAsksAndMarksTracksDeleted() {
        track(1); track(2); track(3)
        openHistory()
        tap("3")
        trash("3", BUTTON_NEGATIVE)
        assertEquals(listOf("3", "2", "1"), titles())
        assertEquals("FINISHED", server.tracks[3]!!.trackState)
        val row = rows().first { texts(it)[0] == "3" }
        trash("3", BUTTON_POSITIVE)
        // Steps of 1 ms catch the adapter count dropping to 2 as early as possible, before the
        // taps on the kept row.
        await(1) { (history(R.id.recyclerView) as RecyclerView).adapter!!.itemCount == 2 }
        row.findViewById<View>(R.id.remove_button).performClick()
        row.performClick()
        // The latest dialog is still the dismissed confirmation, so the taps on the removed row
        // opened no new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        await { rows().size == 2 }
        assertEquals("DELETED", server.tracks[3]!!.trackState)
        assertEquals(0f, history(R.id.remove_button).scaleX)
        tap("2"); tap("1")
        history(R.id.remove_button).performClick()
        confirm(BUTTON_POSITIVE)
        await { rows().isEmpty() }
        assertEquals(listOf("DELETED", "DELETED"), listOf(1L, 2L).map { server.tracks[it]!!.trackState })
    }

    @Test
    fun indicatorOpensTrackerAndBackReturns() {
        // Sticky battery data at level 80 of scale 100, which PowerConnectionReceiver.isBatteryLow
        // turns into 80 * 100 / 100 = 80, false for any threshold up to 80; with no status extra,
        // isCharging is false.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        track(1, "FINISHED", point(53.90, 1, "А"))
        signIn()
        val pager = main.findViewById<ViewPager2>(R.id.view_pager)
        view(R.id.navigation_tracker).performClick()
        // Starts tracking on the tracker tab before going back to the map, where the indicator
        // then shows.
        view(R.id.start_button).performClick()
        view(R.id.navigation_map).performClick()
        await { view(R.id.indicator).isShown }
        view(R.id.indicator).performClick()
        assertEquals(1, pager.currentItem)
        view(R.id.navigation_map).performClick()
        view(R.id.history).performClick()
        await { rows().isNotEmpty() }
        tap("1")
        history(R.id.show_history).performClick()
        // Each back button steps one destination back: from the history map to the history, then
        // from the history to the tab host with the pager on page 0.
        await { nav.currentDestination?.id == R.id.navigation_history_map }
        shown<HistoryMapFragment>()!!.requireView().findViewById<View>(R.id.back).performClick()
        await { nav.currentDestination?.id == R.id.navigation_history }
        history(R.id.back).performClick()
        await { nav.currentDestination?.id == R.id.navigation_tab }
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun failedHistoryRequestsShowTheError() {
        val clock = TestScheduler()
        // Every computation-scheduler delay now advances only when the test moves this clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            track(1); track(2)
            openHistory()
            // With no tracks left on the server, every track request answers with the not-found
            // error.
            server.tracks.clear()
            tap("1")
            history(R.id.show_history).performClick()
            failsWith(clock)
            assertEquals(R.id.navigation_history, nav.currentDestination?.id)
            trash("2", BUTTON_POSITIVE)
            failsWith(clock)
            history(R.id.remove_button).performClick()
            confirm(BUTTON_POSITIVE)
            failsWith(clock)
            assertEquals(listOf("2", "1"), titles())
        } finally {
            RxJavaPlugins.reset()
        }
    }

    /** Lets the app's retries run out: the server's error shows, the spinner stops, the alert goes. */
    private fun failsWith(clock: TestScheduler) {
        // Each round moves the virtual clock by 6 s and lets await idle the looper, until the
        // server's error text appears; texts(main) is the base class version, which skips hidden
        // views.
        await { clock.advanceTimeBy(6, TimeUnit.SECONDS); "Трек не найден." in texts(main) }
        assertFalse((history(R.id.refreshLayout) as SwipeRefreshLayout).isRefreshing)
        idle(5000)
    }

    private fun track(id: Long, state: String = "FINISHED", vararg points: TrackerServer.Point) {
        server.tracks[id] = TrackerServer.Track().apply {
            // date is id whole days in ms, so track 3 is dated 259200000.
            this.id = id; owner = "ivanov"; name = "Поездка"; date = id * 86400000; trackState = state; this.points.addAll(points)
        }
    }

    private fun point(latitude: Double, minute: Long, address: String) = TrackerServer.Point().apply {
        this.latitude = latitude; longitude = 27.5; locationDate = minute * 60000; this.address = address
    }

    /**
     * id days equal id * 1440 minutes, so date(2) formats minute 2880, the same instant as track
     * 2's date.
     */
    private fun date(id: Long) = time(id * 1440)

    private fun time(minute: Long) = SimpleDateFormat("dd MMMM yyyy, HH:mm").format(Date(minute * 60000))

    /** Signs ivanov in with a token stored through the app's own credentials repository, then starts the app. */
    private fun signIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        server.tokens["token"] = "ivanov"
        server.acceptedOffer["ivanov"] = server.offerVersion
        // The splash activity is built but not created, only to get the injected
        // credentialsRepository and store the token through the app's own code.
        Robolectric.buildActivity(SplashActivity::class.java).get()
            .also { Application.appComponent!!.inject(it) }.credentialsRepository.saveToken("token")
        val splash = launch(SplashActivity::class.java)
        main = next(splash) as MainActivity
        await { shown<MapFragment>() != null }
    }

    private fun openHistory() {
        signIn()
        view(R.id.history).performClick()
        await { rows().isNotEmpty() }
    }

    private fun view(id: Int) = main.findViewById<View>(id)

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun history(id: Int) = shown<HistoryFragment>()!!.requireView().findViewById<View>(id)

    private fun rows(): List<View> {
        // When no history fragment is on screen, this gives an empty list rather than failing.
        val list = (if (shown<HistoryFragment>() == null) null else history(R.id.recyclerView) as RecyclerView) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles() = rows().map { texts(it)[0] }

    private fun tap(title: String) {
        rows().first { texts(it)[0] == title }.performClick()
        // One second of looper time after each tap lets the selection's effects, such as the
        // buttons' scale, settle before the checks that follow.
        idle(1000)
    }

    private fun trash(title: String, button: Int) {
        rows().first { texts(it)[0] == title }.findViewById<View>(R.id.remove_button).performClick()
        confirm(button)
    }

    private fun confirm(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    /**
     * Collects the texts of all TextViews depth first, hidden ones included, unlike the base
     * class's texts for an activity.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private inline fun <reified T : Fragment> shown() = fragments(main.supportFragmentManager).filterIsInstance<T>().firstOrNull { it.view != null }

    /**
     * getDeclaredField looks only at the runtime class, so fields declared in a superclass are not
     * found.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** The map the fragment holds once the maps stand-in has handed it over. */
    private fun map(fragment: Fragment): GoogleMap {
        // Polls the fragment's private map field until it has been set.
        await { fragment.field<GoogleMap?>("map") != null }
        return fragment.field("map")
    }

    private fun markers(map: GoogleMap) = map.field<List<Marker>>("markers")
}
