/*
 * Called once the map is ready, it schedules a RunAfterTask for this point list 300 ms later.
 */
package by.telvolin.business.tracker.ui.history

import by.telvolin.business.tracker.model.Point

import java.util.Timer

internal class SubscriptionMapCallback(val observer: SubscriptionObserver, val list: List<Point>) : () -> Unit {

    override fun invoke() {
        Timer().schedule(RunAfterTask(observer.fragment, this), 300)
    }
}
