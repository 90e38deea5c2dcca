/*
 * Runs a block on the activity's UI thread after a delay, using a one-shot Timer.
 */
package by.telvolin.business.tracker.ui.util

import android.app.Activity
import java.util.Timer
import java.util.TimerTask

inline fun Activity.runAfter(delay: Long, crossinline statement: () -> Unit) {
    val timer = Timer()
    timer.schedule(object : TimerTask() {
        override fun run() {
            this@runAfter.runOnUiThread {
                statement()
            }
            // Stops the timer's background thread after its single run.
            timer.cancel()
        }
    }, delay)
}
