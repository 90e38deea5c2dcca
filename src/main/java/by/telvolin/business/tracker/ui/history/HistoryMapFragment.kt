/*
 * Shows a recorded track on a Google map, with its points listed in a bottom sheet. Each list the
 * view model's details emits goes through SubscriptionObserver to setupMap, which configures and
 * centers the map. A timer callback then redraws the polyline, adds markers, fits the camera and
 * fills the list. Tapping a row collapses the sheet and zooms to the matching marker, and dragging
 * the sheet moves the map container along with it.
 */
package by.telvolin.business.tracker.ui.history

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.util.ItemClickListener

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

import java.text.SimpleDateFormat

import javax.inject.Inject

class HistoryMapFragment : Fragment() {

    /**
     * Markers added by updateMarkers in point order, which locationClick searches to find the
     * marker for a tapped row.
     */
    private val markerList = ArrayList<Marker>()
    private lateinit var viewModel: HistoryViewModel
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private lateinit var adapter: HistoryMapAdapter
    /**
     * Track drawn by the latest updatePolyline call, or null before the first call.
     */
    private var trackPolyline: Polyline? = null
    @Inject
    lateinit var factory: ViewModelProvider.Factory
    /**
     * Assigned only in onMapReady, so updatePolyline, updateMarkers and fitMarkers may run only
     * after setupMap has completed.
     */
    private lateinit var map: GoogleMap

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before setupSubscriptions, which reads the lateinit viewModel built here from
        // the injected factory.
        injectDependencies()
        // Bound to the view lifecycle, so updates stop when the view is destroyed and a recreated
        // view gets the latest list again.
        setupSubscriptions()
        return inflater.inflate(R.layout.fragment_history_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet))
        // Must come before setupRecyclerView, which reads the lateinit adapter.
        setupAdapter()
        setupRecyclerView()
        setupListeners()
        setupBottomSheetMaxHeight()
    }

    /**
     * Caps the sheet at 85% of the display height in pixels, so a 2000 px display gives a 1700 px
     * maximum.
     */
    private fun setupBottomSheetMaxHeight() {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val bottomSheetLayout = requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet)
        val deviceHeight = displayMetrics.heightPixels
        bottomSheetLayout.maxHeight = (deviceHeight * 0.85).toInt()
    }

    private fun setupSubscriptions() {
        viewModel.details.observe(viewLifecycleOwner, SubscriptionObserver(this))
    }

    fun updateRecyclerViewData(points: List<Point>) {
        adapter.data = points
    }

    private fun setupListeners() {
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener { (requireActivity() as MainActivity).navigator.back() }
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Moves the map container by -250 px times the offset, so a fully expanded sheet
                // (1.0) lifts it 250 px and a collapsed one (0.0) puts it back. Zero duration
                // applies the move at once on every slide event.
                ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.map_container), "translationY", slideOffset * -250).apply { duration = 0 }
                    .start()
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun setupAdapter() {
        adapter = HistoryMapAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Starts from the current value, or empty if nothing has been emitted yet; later lists
        // arrive through updateRecyclerViewData.
        adapter.data = viewModel.details.value ?: emptyList()
        adapter.itemClickListener = object : ItemClickListener<Point> {
            override fun onItemClick(view: View, item: Point, position: Int) {
                locationClick(item)
            }
        }
    }

    private fun injectDependencies() {
        (Application.appComponent)?.inject(this)
        viewModel = ViewModelProvider(this, factory).get(HistoryViewModel::class.java)
    }

    fun setupMap(onComplete: () -> Unit) {
        (childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                map = googleMap

                map.uiSettings.setMapToolbarEnabled(false)
                map.uiSettings.isMyLocationButtonEnabled = false
                map.setInfoWindowAdapter(InfoAdapter(requireActivity()))
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style))

                // Centers on the first point when there is one and otherwise on a fixed
                // coordinate. For a non-empty list, fitMarkers later animates to the track bounds.
                val mapCenter =
                    if (viewModel.details.value.isNullOrEmpty() || viewModel.details.value?.first() == null) LatLng(53.9148, 27.5530)
                    else LatLng(viewModel.details.value!!.first().latitude, viewModel.details.value!!.first().longitude)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 11f))

                // Runs only after map is assigned, which lets the delayed redraw use it.
                onComplete.invoke()
            }
        })
    }

    private fun locationClick(point: Point) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // Matches on exact coordinate equality, so a marker is found only for a point from the
        // same list that made the markers.
        // With no matching marker, before the markers are added for instance, the camera stays.
        val marker = markerList.firstOrNull { it.position.latitude == point.latitude && it.position.longitude == point.longitude } ?: return
        marker.showInfoWindow()
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.position, 18f))
    }

    fun updatePolyline(list: List<Point>) {
        // Clears every marker and shape on the map; RunAfterTask calls this before updateMarkers,
        // or the new markers would be wiped.
        map.clear()
        trackPolyline?.remove()
        trackPolyline = map.addPolyline(PolylineOptions()
                .addAll(list.map { LatLng(it.latitude, it.longitude) })
                .color(resources.getColor(R.color.colorAccent))
                .jointType(JointType.ROUND)
                .width(7f))
    }

    fun updateMarkers(list: List<Point>) {
        // Icons are decoded and scaled once per call: 26 px dots for inner points and 58 px icons
        // for start and finish.
        val simpleMarkerIcon = (resources.getDrawable(R.drawable.point_circle) as BitmapDrawable).bitmap
        val simpleMarkerIconScaled = Bitmap.createScaledBitmap(simpleMarkerIcon, 26, 26, false)

        val startMarkerIcon = (resources.getDrawable(R.drawable.point_start) as BitmapDrawable).bitmap
        val startMarkerIconScaled = Bitmap.createScaledBitmap(startMarkerIcon, 58, 58, false)

        val finishMarkerIcon = (resources.getDrawable(R.drawable.point_finish) as BitmapDrawable).bitmap
        val finishMarkerIconScaled = Bitmap.createScaledBitmap(finishMarkerIcon, 58, 58, false)


        list.mapIndexed { index, point ->
            val location = LatLng(point.latitude, point.longitude)
            // The snippet is a Gson JSON string holding the address and a date with day, month
            // name, year and 24-hour time.
            val info = MarkerInfo(
                    point.address,
                    SimpleDateFormat("dd MMMM yyyy, HH:mm").format(point.locationDate)
            )

            val snippet = Gson().toJson(info)

            // lastIndex is tested before 0, so in a one-point list (index 0 equals lastIndex 0)
            // the point gets the finish icon. With two or more points, the first is start, the
            // last is finish and the rest are dots.
            when (index) {
                // Start and finish draw above the dots (zIndex 2 over 1) and are anchored near
                // their bottom edge, while dots are centered on their location.
                list.lastIndex -> markerList.add(map.addMarker(MarkerOptions()
                        .zIndex(2f)
                        .position(location)
                        .anchor(0.5f, 0.9f)
                        .snippet(snippet)
                        .title(point.address)
                        .icon(BitmapDescriptorFactory.fromBitmap(finishMarkerIconScaled))
                ))

                0 -> markerList.add(map.addMarker(MarkerOptions()
                        .zIndex(2f)
                        .anchor(0.5f, 0.9f)
                        .position(location)
                        .snippet(snippet)
                        .title(point.address)
                        .icon(BitmapDescriptorFactory.fromBitmap(startMarkerIconScaled))
                ))


                else -> markerList.add(map.addMarker(MarkerOptions()
                        .zIndex(1f)
                        .position(location)
                        .snippet(snippet)
                        .title(point.address)
                        .icon(BitmapDescriptorFactory.fromBitmap(simpleMarkerIconScaled))
                        .anchor(0.5f, 0.5f)
                ))
            }
        }
        // With an empty list, no markers are added and the camera keeps the position setupMap gave
        // it.
        fitMarkers(list)
    }

    private fun fitMarkers(list: List<Point>) {
        if (list.isNotEmpty()) {
            val bounds = LatLngBounds.Builder().apply {
                list.forEach { include(LatLng(it.latitude, it.longitude)) }
            }.build()

            // Caps zoom at 18 so a single point, whose bounds have no size, is not shown at the
            // deepest zoom. The cap also holds for later camera moves, including locationClick's
            // zoom of 18.
            map.setMaxZoomPreference(18f)
            // Pads the bounds by 200 px and animates the camera over 2000 ms.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200), 2000, null)
        }
    }

}
