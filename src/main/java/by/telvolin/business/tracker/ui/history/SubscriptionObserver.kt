/*
 * Answers each point list from the view model by setting up the map, then drawing that list once
 * it is ready.
 */
package by.telvolin.business.tracker.ui.history

import androidx.lifecycle.Observer

import by.telvolin.business.tracker.model.Point

internal class SubscriptionObserver(val fragment: HistoryMapFragment) : Observer<List<Point>> {
    override fun onChanged(list: List<Point>) {
        fragment.setupMap(SubscriptionMapCallback(this, list))
    }
}
