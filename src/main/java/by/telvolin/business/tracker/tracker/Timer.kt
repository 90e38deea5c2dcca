/*
 * Repeating callback driver on the creating thread's looper: a runnable reposts itself every
 * second and calls onTick once its counter passes interval. start and stop fire onStart and
 * onStop. Builder gathers the callbacks, and all three must be set before build, since its fields
 * are lateinit.
 */
package by.telvolin.business.tracker.tracker

import android.os.Handler

class Timer(
    private val onTick: () -> Unit,
    private val onStart: () -> Unit,
    private val onStop: () -> Unit,
    private val interval: Long
) {

    private lateinit var runnable: Runnable
    private val handler = Handler()

    fun start(): Timer = this
        .also {
            runnable = build()
            handler.post(runnable)
            onStart()
        }

    fun stop() {
        handler.removeCallbacks(runnable)
        onStop()
    }

    private fun build() = object : Runnable {
        var seconds = 0
        override fun run() {
            // The counter counts runs, not milliseconds. With interval 3, the runs at 0 to 3 s
            // only count up; the run at 4 s ticks and resets, so ticks come every 4 s.
            if (seconds > interval) {
                seconds = 0
                onTick()
            }
            ++seconds
            handler.postDelayed(this, 1000L)
        }
    }

    class Builder {

        private lateinit var onTick: () -> Unit
        private lateinit var onStart: () -> Unit
        private lateinit var onStop: () -> Unit
        private var interval = 0L

        fun onTick(onTick: () -> Unit): Builder = this
            .also {
                this.onTick = onTick
            }

        fun onStart(onStart: () -> Unit): Builder = this
            .also {
                this.onStart = onStart
            }

        fun onStop(onStop: () -> Unit): Builder = this
            .also {
                this.onStop = onStop
            }

        fun interval(interval: Long): Builder = this
            .also {
                this.interval = interval
            }

        fun build() = Timer(onTick, onStart, onStop, interval)
    }
}
