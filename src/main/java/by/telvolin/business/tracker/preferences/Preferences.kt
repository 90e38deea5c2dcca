/*
 * Stores and reads the current user id in the app's private SharedPreferences.
 */
package by.telvolin.business.tracker.preferences

import android.content.Context

class Preferences {
    companion object {
        private const val APP_PREFERENCES = "APP_PREFERENCES"
        private const val USER_ID_KEY = "USER_ID_KEY"

        fun setUserId(context: Context?, value: Int?) {
            // A null id is ignored, so the id stored earlier is kept.
            if (value == null) return
            context?.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)?.edit()
                    ?.putInt(USER_ID_KEY, value)?.apply()
        }

        fun getUserId(context: Context?): Int? {
            // Returns -1 when no id was stored, and null only when the context is null.
            return context?.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
                    ?.getInt(USER_ID_KEY, -1)
        }
    }
}
