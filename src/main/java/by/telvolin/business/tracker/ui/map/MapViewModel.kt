/*
 * Holds the latest device position as LiveData; location callbacks and events post to it, and the
 * map screen observes it.
 */
package by.telvolin.business.tracker.ui.map

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.repository.chat.ChatRepository

import com.google.android.gms.maps.model.LatLng

import javax.inject.Inject

class MapViewModel @Inject constructor(
    val repository: ChatRepository
) : ViewModel() {

    val lastLocation = MutableLiveData<LatLng>()

}
