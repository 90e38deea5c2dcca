/*
 * Draws the info window for map markers: a marker's snippet holds JSON that is turned into a
 * MarkerInfo, whose address and location date fill an inflated layout. A marker with no snippet
 * gets an empty view, and getInfoContents always returns an empty view.
 */
package by.telvolin.business.tracker.ui.history

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import by.telvolin.business.tracker.R

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson

class InfoAdapter(val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker?): View = View(context)

    override fun getInfoWindow(marker: Marker?): View {
        if (marker?.snippet == null) {
            return View(context)
        }
        @SuppressLint("InflateParams", "ServiceCast") val view =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.custom_info_window, null)
        val addressView = view.findViewById<TextView>(R.id.address)
        val dateView = view.findViewById<TextView>(R.id.location_date)
        // The snippet must be JSON with address and locationDate fields; Gson throws on malformed
        // JSON.
        val markerInfo = Gson().fromJson(marker.snippet, MarkerInfo::class.java)
        addressView.text = markerInfo.address
        dateView.text = "Дата местоположения: ${markerInfo.locationDate}"
        return view
    }
}
