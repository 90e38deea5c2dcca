/*
 * Stopwatch that, every second on the creating thread's looper, formats the time since start as
 * HH:MM:SS and passes it to onTick. stop needs a prior start, because runnable is lateinit.
 */
package by.telvolin.business.tracker.tracker

import android.os.Handler
import android.util.Log
import java.util.Calendar
import java.util.Locale

class TrackingClock(private val onTick: (time: String) -> Unit) {

    private lateinit var runnable: Runnable
    private var startTime: Long = 0L
    private val handler = Handler()

    fun start(): TrackingClock = this
        .also {
            runnable = build()
            handler.post(runnable)
            // Set after the post, but when start is called on the handler's thread, the posted run
            // happens only after start returns.
            startTime = Calendar.getInstance().timeInMillis
        }

    fun stop() {
        handler.removeCallbacks(runnable)
        startTime = 0L
    }

    private fun build(): Runnable = object : Runnable {
        override fun run() {
            val time = countingSeconds()
            // For example, 3725 s gives 1 h, 2 min and 5 s, formatted as 01:02:05; hours beyond 99
            // just widen the field.
            val hour = time / 3600
            val minute = time % 3600 / 60
            val second = time % 60
            val timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second)
            onTick(timeString)
            handler.postDelayed(this, 1000L)
        }
    }

    private fun countingSeconds() = ((Calendar.getInstance().timeInMillis - startTime) / 1000)
        .also {
            Log.d("time", "time from Clock second: $it")
        }

    class Builder() {

        private lateinit var onTick: (time: String) -> Unit

        fun onTick(onTick: (time: String) -> Unit) = this.also {
            this.onTick = onTick
        }

        fun build(): TrackingClock = TrackingClock(onTick)
    }
}
