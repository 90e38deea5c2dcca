package by.telvolin.business.tracker.util

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

/**
 * Counts down from count to 1, one tick per unit starting at once, then calls onFinish one unit
 * after the last tick. Callbacks run on a background thread.
 */
abstract class Countdown(private val count: Long, private val unit: TimeUnit) {

    abstract fun onTick(tickValue: Long)

    abstract fun onFinish()

    fun start() {
        // Emits elapsed 0 to count, so count 3 gives ticks 3, 2, 1 at 0, 1 and 2 units, then
        // onFinish at 3.
        Observable.intervalRange(0, count + 1, 0, 1, unit)
            .subscribe { elapsed ->
                val tickValue = count - elapsed
                if (tickValue > 0) onTick(tickValue) else onFinish()
            }
    }
}
