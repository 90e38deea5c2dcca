/*
 * Shows a Google map with the device position, the tracked route, and a bottom sheet with the
 * results of a finished track. Positions come from a single fused-location fix or from EventBus
 * LocationUpdatedEvent. Both are posted to MapViewModel.lastLocation, whose observer is attached
 * only after the map is ready; it moves the marker, centres the camera and reverse-geocodes an
 * address. TrackUpdatedEvent redraws the route polyline and the start marker. When
 * TrackerViewModel reports that tracking has finished, the results sheet expands. Collapsing the
 * sheet clears the route drawings and asks for a new position fix.
 */
package by.telvolin.business.tracker.ui.map

import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.eventbus.LocationUpdatedEvent
import by.telvolin.business.tracker.eventbus.TrackUpdatedEvent
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.model.User
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.ui.history.HistoryViewModel
import by.telvolin.business.tracker.ui.history.InfoAdapter
import by.telvolin.business.tracker.ui.history.MarkerInfo
import by.telvolin.business.tracker.ui.profile.ProfileViewModel
import by.telvolin.business.tracker.ui.tab.TabFragment
import by.telvolin.business.tracker.ui.tracker.TrackerViewModel
import by.telvolin.business.tracker.ui.util.AvatarGenerator
import by.telvolin.business.tracker.ui.util.AvatarHelper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_map.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

const val locationPermissionsCode = 1

/**
 * Matched in onRequestPermissionsResult; any other request code is passed on to super.
 */
private const val REQUEST_CODE_PERMISSIONS = 1

class MapFragment : Fragment() {

    /**
     * Created in setupBottomSheet, which must run before setupListeners attaches its callback.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private lateinit var trackerViewModel: TrackerViewModel
    internal lateinit var profileViewModel: ProfileViewModel
    private lateinit var historyViewModel: HistoryViewModel
    private lateinit var mapViewModel: MapViewModel
    /**
     * A new client is created on each requestLocation; it is kept so setLocationMarkerAndMove can
     * stop updates after the first fix.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Created on the first fix and only moved afterwards, so at most one location marker exists.
     */
    private var locationMarker: Marker? = null
    /**
     * Assigned only in onMapReady; the lastLocation observer that uses it is attached after that
     * assignment.
     */
    private lateinit var map: GoogleMap
    /**
     * The polyline and the start and finish markers are kept so each redraw removes the previous
     * one and hideResults can clear them.
     */
    private var trackPolyline: Polyline? = null
    private var startMarker: Marker? = null
    private var finishMarker: Marker? = null

    @Inject lateinit var factory: ViewModelProvider.Factory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        injectDependencies()
        setupSubscriptions()
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    /**
     * setupBottomSheet must run before setupListeners. getStatuses loads the list used by the
     * status picker, and requestLocation starts the first position fix.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBottomSheet()
        setupListeners()
        setupMap()
        profileViewModel.getStatuses()
        requestLocation()
    }

    override fun onStart() {
        super.onStart()
        // Events reach the @Subscribe handlers only between onStart and onStop, and on the main
        // thread because of ThreadMode.MAIN.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_PERMISSIONS ->
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    onLocationClick.onClick(null)
                } else {
                    Toast.makeText(requireContext(), getString(R.string.no_permissions_warning), Toast.LENGTH_LONG).show()
                }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationUpdatedEvent(locationEvent: LocationUpdatedEvent) {
        // Events without data are ignored. Posting to lastLocation sends the event through the
        // same observer as the fused callback.
        locationEvent.data?.let {
            mapViewModel.lastLocation.postValue(LatLng(it.latitude, it.longitude))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrackUpdatedEvent(trackEvent: TrackUpdatedEvent) {
        // A null track becomes an empty list. The polyline is then replaced by an empty one, while
        // updateStartMarker returns early and leaves any existing start marker in place.
        updateTrack(trackEvent.data ?: arrayListOf())
        updateStartMarker(trackEvent.data ?: arrayListOf())
    }

    private fun setupSubscriptions() {
        // Runs on every emitted user and refreshes both the avatar and the status text.
        profileViewModel.user.observe(viewLifecycleOwner, Observer { user ->
            user.let {
                updateAvatarView(user)
                updateStatusView(user)
            }
        })
        trackerViewModel.isLocationServiceRunning.observe(viewLifecycleOwner, Observer { isServiceRunning ->
            updateIndicator(isServiceRunning)
        })
        // showResults posts false back, so each finished signal opens the results only once.
        trackerViewModel.finished.observe(viewLifecycleOwner, Observer { finished ->
            if (finished) showResults()
        })
    }

    private fun setupListeners() {
        indicator.setOnClickListener(onIndicatorClick)
        location.setOnClickListener(onLocationClick)
        history.setOnClickListener(onHistoryClick)
        // The status text and the avatar both open the same status picker.
        status.setOnClickListener(onStatusClick)
        avatar.setOnClickListener(onStatusClick)
        close_results_button.setOnClickListener(onCloseResultsClick)
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, @BottomSheetBehavior.State newState: Int) {
                // Any collapse, whether by drag or by the close button, clears the results.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideResults()
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Moves the map up by the slide fraction times 250 pixels. At offset 0.5 the
                // translation is -125, and at full expansion it is -250.
                ObjectAnimator.ofFloat(map_container, "translationY", slideOffset * -250).apply {
                    duration = 0
                    start()
                }
            }
        })
    }

    private fun setupMap() {
        (childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                this@MapFragment.map = map
                // The built-in toolbar and my-location button are off; the fragment's own location
                // button drives positioning.
                map.uiSettings.isMapToolbarEnabled = false
                map.uiSettings.isMyLocationButtonEnabled = false
                map.setInfoWindowAdapter(InfoAdapter(requireActivity()))
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))
                // Sets a fixed starting camera at zoom 11 until the first fix arrives.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(53.9148, 27.553), 11f))
                // LiveData hands the observer the latest value posted before this point, so a fix
                // that came earlier is still shown.
                setupMapObserver()
            }
        })
    }

    private fun setupMapObserver() {
        mapViewModel.lastLocation.observe(viewLifecycleOwner, Observer { location ->
            requireView().findViewById<LinearLayout>(R.id.locationProgress).visibility = View.GONE
            setLocationMarkerAndMove(location)
            updateAddress(location)
        })
    }

    private fun updateStartMarker(track: ArrayList<Point>) {
        val drawable = resources.getDrawable(R.drawable.point_start)
        val bitmap = (drawable as BitmapDrawable).bitmap
        // The icon is scaled to 40 × 1.45 = 58 pixels square, and this happens before the size
        // check.
        val pinMarker = Bitmap.createScaledBitmap(bitmap, (40 * 1.45).toInt(), (40 * 1.45).toInt(), false)
        // Tracks with fewer than two points get no start marker.
        if (track.size <= 1) return
        val point = track.first()
        val coordinates = LatLng(point.latitude, point.longitude)
        val address = point.address
        // Formats the point time as two-digit day, full month name, year and 24-hour time, in the
        // device locale.
        val time = SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault()).format(point.locationDate)
        val markerInfo = MarkerInfo(address, time)
        // Address and time are serialized to JSON as the snippet, while the title holds only the
        // address.
        val snippet = Gson().toJson(markerInfo)
        // The previous start marker is removed so at most one is on the map.
        startMarker?.remove()
        // zIndex 2 draws it above markers left at the default z. Anchor (0.5, 0.9) places the
        // icon's bottom-centre area on the point.
        startMarker = map.addMarker(MarkerOptions()
                .zIndex(2f)
                .position(coordinates)
                .snippet(snippet)
                .title(point.address)
                .icon(BitmapDescriptorFactory.fromBitmap(pinMarker))
                .anchor(0.5f, 0.9f)
        )
    }

    /**
     * Same steps as updateStartMarker but for the last point, replacing finishMarker.
     */
    private fun updateFinishMarker(track: ArrayList<Point>) {
        val drawable = resources.getDrawable(R.drawable.point_finish)
        val bitmap = (drawable as BitmapDrawable).bitmap
        val pinMarker = Bitmap.createScaledBitmap(bitmap, (40 * 1.45).toInt(), (40 * 1.45).toInt(), false)
        if (track.size <= 1) return
        val point = track.last()
        val coordinates = LatLng(point.latitude, point.longitude)
        val address = point.address
        val time = SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault()).format(point.locationDate)
        val markerInfo = MarkerInfo(address, time)
        val snippet = Gson().toJson(markerInfo)
        finishMarker?.remove()
        finishMarker = map.addMarker(MarkerOptions()
                .zIndex(2f)
                .position(coordinates)
                .snippet(snippet)
                .title(point.address)
                .icon(BitmapDescriptorFactory.fromBitmap(pinMarker))
                .anchor(0.5f, 0.9f)
        )
    }

    /**
     * Reverse-geocodes synchronously with at most one result. It needs locality, country,
     * thoroughfare and feature name, giving text such as "City, Country. Street 5".
     */
    private fun updateAddress(latLng: LatLng) {
        val activity = requireActivity()
        val geocoder = Geocoder(activity)
        try {
            val addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            for (address in addresses) {
                if (address.locality != null && address.countryName != null && address.thoroughfare != null && address.featureName != null) {
                    requireView().findViewById<TextView>(R.id.address_name).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.address_name).text = address.locality + ", " + address.countryName + ". " + address.thoroughfare + " " + address.featureName
                } else {
                    // INVISIBLE hides the text but keeps its space in the layout.
                    requireView().findViewById<TextView>(R.id.address_name).visibility = View.INVISIBLE
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun setLocationMarkerAndMove(latLng: LatLng) {
        // Zooms to at least 17 but never zooms out: a camera at zoom 12 goes to 17, while one at
        // 19 stays at 19.
        val zoom = if (map.cameraPosition.zoom > 17f) map.cameraPosition.zoom else 17f
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
        if (locationMarker != null) locationMarker!!.position = latLng
        else locationMarker = map.addMarker(MarkerOptions().position(latLng))
        // A single location fix is enough, so further updates are stopped
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    private fun updateIndicator(isServiceRunning: Boolean) {
        // INVISIBLE keeps the indicator's space while the service is off.
        requireView().findViewById<ImageView>(R.id.indicator).visibility = if (isServiceRunning) View.VISIBLE else View.INVISIBLE
    }

    private fun updateStatusView(user: User) {
        // A user without a status sets null, which leaves the view empty.
        requireView().findViewById<TextView>(R.id.status).text = user.status?.name
    }

    private fun updateTrack(track: ArrayList<Point>) {
        // Each event carries the whole track, so the old line is removed and all points are drawn
        // again.
        trackPolyline?.remove()
        trackPolyline = map.addPolyline(
            PolylineOptions()
                .addAll(track.map { LatLng(it.latitude, it.longitude) })
                .width(9f)
                .jointType(JointType.ROUND)
                .color(resources.getColor(R.color.colorAccent))
        )
    }

    private fun updateAvatarView(user: User?) {
        // Returns when there is neither an avatar nor a name. If the avatar is empty, the name is
        // therefore non-empty, so first() below has a character to take.
        if (user?.avatar.isNullOrEmpty() && user?.name.isNullOrEmpty()) return
        if (user?.avatar.isNullOrEmpty()) {
            avatar.setImageBitmap(
                AvatarGenerator().update(
                    user?.name?.first(),
                    requireContext().resources.getColor(R.color.colorAccent)
                ).bitmap
            )
        } else {
            // With an avatar present, AvatarHelper gets the stored token along with the view and
            // the accent colour.
            AvatarHelper(
                avatar,
                requireContext().resources.getColor(R.color.colorAccent),
                profileViewModel.credentialsRepository.getToken()
            ).update(user)
        }
        // Fades the avatar to full opacity over 800 ms.
        ObjectAnimator.ofFloat(avatar, "alpha", 1f).apply {
            duration = 800
            start()
        }
    }

    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        // All four view models are scoped to this fragment.
        mapViewModel = ViewModelProvider(this, factory).get(MapViewModel::class.java)
        profileViewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
        trackerViewModel = ViewModelProvider(this, factory).get(TrackerViewModel::class.java)
        historyViewModel = ViewModelProvider(this, factory).get(HistoryViewModel::class.java)
    }

    private fun showResults() {
        (parentFragment as TabFragment).openMapTab()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        time.text = trackerViewModel.timeResult
        distance.text = resources.getString(
            R.string.distance_value,
            BigDecimal(trackerViewModel.distanceResult.toString()).setScale(1, RoundingMode.UP).toDouble()
        )
        // Resets the flag so the results are not shown again.
        trackerViewModel.finished.postValue(false)
    }

    private fun hideResults() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        trackerViewModel.resetData()
        trackPolyline?.remove()
        finishMarker?.remove()
        startMarker?.remove()
        // Earlier updates were stopped after the first fix, so a new request is needed to show the
        // current position again.
        requestLocation()
    }

    private fun requestLocation() {
        if (isLocationServicesAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.locationProgress).visibility = View.VISIBLE
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
            // Uses a default LocationRequest with callbacks on the calling thread's looper. The
            // progress view stays visible until the lastLocation observer hides it.
            fusedLocationClient?.requestLocationUpdates(LocationRequest(), locationCallback, Looper.myLooper())
        } else {
            requireView().findViewById<LinearLayout>(R.id.locationProgress).visibility = View.GONE
            // When location services are off, the progress is hidden and a long toast warns the
            // user.
            Toast.makeText(requireContext(), "Службы геолокации отключены", Toast.LENGTH_LONG).show()
        }
    }

    private fun isLocationServicesAvailable(): Boolean {
        val activity = requireActivity()
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false
        try { gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) } catch (e: Exception) { e.printStackTrace() }
        try { networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) } catch (e: Exception) { e.printStackTrace() }
        // Requires both GPS and network providers. A provider whose check throws counts as
        // disabled.
        return gpsEnabled && networkEnabled
    }

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        // The sheet starts collapsed, with no results shown.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private val onIndicatorClick = View.OnClickListener {
        (parentFragment as TabFragment).openTrackerTab()
    }

    private val onHistoryClick = View.OnClickListener {
        // History data is refreshed before navigating to the history screen.
        historyViewModel.refresh()
        (requireActivity() as MainActivity).navigator.navigate(Destination.MAP_TO_HISTORY)
    }

    private val onCloseResultsClick = View.OnClickListener {
        hideResults()
    }

    private val onLocationClick = View.OnClickListener {
        requestLocation()
    }

    private val onStatusClick = View.OnClickListener {
        val user = profileViewModel.user.value
        if (user == null) {
            // Without a loaded user, no dialog is shown.
            return@OnClickListener
        }
        val statusList: ArrayList<CharSequence> = arrayListOf()
        profileViewModel.statusList.value?.withIndex()?.forEach loop@{ (index, value) ->
            if (index <= 0) return@loop // The first status is not offered
            statusList += value.name
        }
        val alertBuilder = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.status_picker_title))
            .setMessage(
                when {
                    // The "no statuses" message appears only when the list is empty.
                    statusList.isEmpty() -> "Нет доступных статусов"
                    else -> null
                }
            )
            .setSingleChoiceItems(statusList.toTypedArray(), statusList.indexOf(user.status?.name ?: ""), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, position: Int) {
                    // position indexes the filtered statusList, so it maps to the shown name.
                    profileViewModel.updateStatus(statusList[position])
                    // Dismissal waits 250 ms on the Timer thread, then hops to the UI thread. If
                    // the fragment has no activity by then, nothing runs.
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    dialog.dismiss()
                                }
                            })
                        }
                    }, 250)
                }
            })
        val dialog = alertBuilder.create()
        dialog.show()
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            // A null result is ignored. Otherwise the last location is posted for the observer,
            // which also stops further updates.
            if (locationResult == null) return
            mapViewModel.lastLocation.postValue(LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude))
        }
    }

}
