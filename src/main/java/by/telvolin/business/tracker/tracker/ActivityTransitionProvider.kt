/*
 * Asks Play services activity recognition for enter and exit transitions of the STILL activity,
 * delivered to a service PendingIntent, then filters the events that come back. Builder.build
 * constructs the provider and registers it at once. Whatever receives that Intent must pass it to
 * handleIntent, which forwards matching events to the callback and logs every event. unregister
 * removes updates with the PendingIntent saved by register, so it depends on register having run
 * first.
 */
package by.telvolin.business.tracker.tracker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ActivityTransitionProvider(
    private val context: Context,
    private val transitions: List<Int>,
    private val activities: List<Int>,
    private val onTransition: (Int, Int) -> Unit) {

  private var activityTransitionsPendingIntent: PendingIntent? = null
  /**
   * The system is asked only for these two STILL transitions, whatever the constructor's lists
   * hold, so the transitions and activities lists can only narrow what reaches the callback, never
   * widen it.
   */
  private var activityTransitionList: ArrayList<ActivityTransition> = arrayListOf(
    ActivityTransition.Builder()
      .setActivityType(DetectedActivity.STILL)
      .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
      .build(),
    ActivityTransition.Builder()
      .setActivityType(DetectedActivity.STILL)
      .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
      .build()
  )

  /**
   * Passes the PendingIntent stored by register; before register runs it is still null.
   */
  fun unregister() {
    ActivityRecognition.getClient(context).removeActivityTransitionUpdates(activityTransitionsPendingIntent)
  }

  private fun register() {
    // Request code 0 with an Intent that carries only an action and the app's package, so every
    // registration resolves to the same PendingIntent and a later one replaces the earlier. It is
    // mutable, as the system adds the result extras to it.
    activityTransitionsPendingIntent = PendingIntent.getService(context, 0, Intent(TRANSITIONS_RECEIVER_ACTION).setPackage(context.packageName), PendingIntent.FLAG_MUTABLE)
    val request = ActivityTransitionRequest(activityTransitionList)
    ActivityRecognition.getClient(context)
      .requestActivityTransitionUpdates(request, activityTransitionsPendingIntent)
  }

  fun handleIntent(intent: Intent?) {
    if (intent != null && intent.action == TRANSITIONS_RECEIVER_ACTION) {
      if (ActivityTransitionResult.hasResult(intent)) {
        // hasResult was checked on the line above, so extractResult is expected to return a result
        // here; the !! would throw if it did not.
        val result = ActivityTransitionResult.extractResult(intent)!!
        result.transitionEvents.forEach { event ->
          run {
            // An event reaches the callback only when both its activity type and its transition
            // type are listed; for example, with activities [STILL] and transitions [EXIT], a
            // STILL ENTER event is logged but not forwarded.
            if (activities.contains(event.activityType) && transitions.contains(event.transitionType)) {
              onTransition.invoke(event.activityType, event.transitionType)
            }

            // Runs for every event, matched or not, and stamps it with the time the Intent is
            // handled, not the event's own time.
            Log.e("location",
            "Transition: " + toActivityString(event.activityType) +
                " (" + toTransitionString(event.transitionType) + ")" + "   " +
                SimpleDateFormat(
                  "HH:mm:ss",
                  Locale.US
                ).format(Date()))
          }
        }
      }
    }
  }

  /**
   * Turns known DetectedActivity codes into names for the log line; any other code becomes
   * UNKNOWN.
   */
  private fun toActivityString(activity: Int): String {
    return when (activity) {
      DetectedActivity.STILL -> "STILL"
      DetectedActivity.WALKING -> "WALKING"
      DetectedActivity.RUNNING -> "RUNNING"
      DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
      DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
      DetectedActivity.ON_FOOT -> "ON_FOOT"
      DetectedActivity.TILTING -> "TILTING"
      else -> "UNKNOWN"
    }
  }

   private fun toTransitionString(transitionType: Int): String {
    return when (transitionType) {
      ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "ENTER"
      ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "EXIT"
      else -> "UNKNOWN"
    }
  }

  companion object {
    const val TRANSITIONS_RECEIVER_ACTION: String = "TRANSITIONS_RECEIVER_ACTION"
  }

  /**
   * All three setters must be called before build, because each field is lateinit and build reads
   * them all; a missing one throws UninitializedPropertyAccessException.
   */
  class Builder(private val context: Context) {

    private lateinit var listener: (Int, Int) -> Unit

    private lateinit var transitions: List<Int>

    private lateinit var activities: List<Int>

    fun onTransition(listener: (Int, Int) -> Unit): Builder = apply {
      this.listener = listener
    }

    fun transitions(transitions: List<Int>): Builder = apply {
      this.transitions = transitions
    }

    fun activities(activities: List<Int>): Builder = apply {
      this.activities = activities
    }

    /**
     * apply calls register on the new instance, so a built provider is already requesting updates.
     */
    fun build(): ActivityTransitionProvider  = ActivityTransitionProvider(context, transitions, activities, listener).apply {
      register()
    }
  }
}
