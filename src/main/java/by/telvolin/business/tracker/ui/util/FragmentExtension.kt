/*
 * Adds fragment helpers: a delayed UI-thread runner and a cast access to the hosting MainActivity.
 */
package by.telvolin.business.tracker.ui.util

import androidx.fragment.app.Fragment
import by.telvolin.business.tracker.MainActivity
import java.util.Timer
import java.util.TimerTask

inline fun Fragment.runAfter(delay: Long, crossinline statement: () -> Unit) {
    val timer = Timer()
    timer.schedule(object : TimerTask() {
        override fun run() {
            // A detached fragment has no activity, so the block is skipped.
            activity?.runOnUiThread {
                statement()
            }
            timer.cancel()
        }
    }, delay)
}

/**
 * Throws when the fragment is not attached or when its host is another activity type.
 */
val Fragment.mainActivity: MainActivity
    get() = requireActivity() as MainActivity
