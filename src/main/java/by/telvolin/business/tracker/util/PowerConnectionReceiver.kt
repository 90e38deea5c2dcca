package by.telvolin.business.tracker.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import by.telvolin.business.tracker.eventbus.ChargingStateChangedEvent

import org.greenrobot.eventbus.EventBus

/**
 * Posts ChargingStateChangedEvent when the charger is connected or disconnected; must be
 * registered in code for ACTION_POWER_CONNECTED and ACTION_POWER_DISCONNECTED.
 */
class PowerConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action, disconnect included, posts false.
        EventBus.getDefault().post(ChargingStateChangedEvent(intent.action == Intent.ACTION_POWER_CONNECTED))
    }

    companion object {
        /**
         * Reads the sticky battery broadcast; without one the phone counts as not charging.
         */
        @JvmStatic
        fun isCharging(context: Context): Boolean {
            // -1 covers both a missing broadcast and a missing extra, and it matches neither
            // charging state.
            val status = batteryStatus(context)?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            // A full battery counts as charging too.
            return status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL
        }

        /**
         * True when the battery percentage is below threshold; threshold 0 or no battery
         * broadcast gives false.
         */
        @JvmStatic
        fun isBatteryLow(context: Context, threshold: Int): Boolean {
            val batteryStatus = batteryStatus(context) ?: return false
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Guards against missing extras and against dividing by a zero scale.
            if (level < 0 || scale <= 0) return false
            // Integer percent, truncated: level 14 of scale 15 gives 93. The result is never
            // negative, so threshold 0 always gives false.
            return level * 100 / scale < threshold
        }

        /**
         * A null receiver registers nothing. The call only returns the current sticky
         * ACTION_BATTERY_CHANGED intent, or null if there is none.
         */
        private fun batteryStatus(context: Context): Intent? =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }
}
