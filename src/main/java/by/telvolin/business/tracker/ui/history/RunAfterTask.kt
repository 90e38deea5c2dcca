/*
 * Runs on the timer thread and posts to the UI thread a redraw from the callback's points:
 * polyline, then markers, then list. Skipped when the fragment has no activity.
 */
package by.telvolin.business.tracker.ui.history

import androidx.fragment.app.Fragment

import java.util.TimerTask

internal class RunAfterTask(private val fragment: Fragment, private val callback: SubscriptionMapCallback) : TimerTask() {
    override fun run() {
        fragment.activity?.runOnUiThread {
            with(callback.observer.fragment) {
                this.updatePolyline(callback.list)
                this.updateMarkers(callback.list)
                this.updateRecyclerViewData(callback.list)
            }
        }
    }

}
