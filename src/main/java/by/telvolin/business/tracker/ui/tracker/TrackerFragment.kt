/*
 * Drives the tracking screen: it shows elapsed time, distance, stop count and a start/stop button,
 * and it fades these views in and out. During view creation, dependencies are injected and both
 * view models are created. LiveData observers are then attached, so each value the view model
 * emits is written into its own view. Clicks on the button go to the hosting MainActivity to start
 * or stop tracking, and the result is shown after a stop. Touch events give the button press-scale
 * feedback without using up the click.
 */
package by.telvolin.business.tracker.ui.tracker

import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.ui.settings.SettingsViewModel
import by.telvolin.business.tracker.ui.util.scaleViewDown
import by.telvolin.business.tracker.ui.util.scaleViewUp

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class TrackerFragment: Fragment()  {

    /**
     * Supplied by the app component in injectDependencies; both view models below are built from
     * it.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Fragment-scoped. It must be assigned in injectDependencies before any observer or listener
     * reads it, or the lateinit access throws.
     */
    private lateinit var viewModel : TrackerViewModel
    private lateinit var settingsViewModel: SettingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Must come before setupSubscriptions, because the subscriptions read both view model
        // fields.
        injectDependencies()
        setupSubscriptions()
        return inflater
            .inflate(R.layout.fragment_tracker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        // Loads settings ahead of time with a no-op callback. This lets a later start click
        // usually find them already present and take the direct branch.
        settingsViewModel.loadSettings(){}
    }

    override fun onStart() {
        super.onStart()
        // TimerTask.run executes on the Timer's background thread, so the fade-in is posted to the
        // UI thread. If the fragment is detached, or its view is gone, by the time the 350 ms delay
        // ends, the fade-in is skipped.
        Timer().schedule(object: TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    view?.let { animateTimer(1f) }
                }
            }
        }, 350)
    }

    override fun onStop() {
        // Fades the controls to transparent. onStart fades them back in after its delay.
        animateTimer(0f)
        EventBus.getDefault().unregister(this);
        super.onStop()
    }

    private fun setupSubscriptions() {

        // Each observer looks up its view on every emission, so it needs the fragment view to
        // exist at that moment.
        viewModel.refreshing.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isRefreshing: Boolean) {
                updateProgressBarVisibility(isRefreshing)
            }
        })
        viewModel.time.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(time: String) {
                Log.e("track1 time", time.toString());
                val timer  = requireView().findViewById<TextView>(R.id.timer);
                timer.setText(time );
            }
        })
        viewModel.distance.observe(viewLifecycleOwner, object : Observer<Float> {
            override fun onChanged(meters: Float) {
                Log.e("track1 distance", meters.toString());
                val distance  = requireView().findViewById<TextView>(R.id.distance);
                // Going through toString keeps the float's short decimal form. For example, 12.3f
                // becomes BigDecimal("12.3") and stays 12.3, whereas its exact binary value
                // (12.30000019…) would round UP to 12.4. Likewise 12.34 becomes 12.4.
                distance.setText(
                    resources.getString(
                        R.string.distance_value,
                        BigDecimal(meters.toString())
                            .setScale(1, RoundingMode.UP)
                            .toDouble()
                    )
                );
            }
        })
        viewModel.isLocationServiceRunning.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isRunning: Boolean) {
                Log.e("track1 is run", isRunning.toString());
                val startButton  = requireView().findViewById<ImageButton>(R.id.start_button);
                val triangle = resources.getDrawable(R.drawable.play_triangle);
                val rectangle = resources.getDrawable(R.drawable.white_rectangle);
                // A rectangle (stop) is shown while the service runs, and a triangle (play)
                // otherwise.
                startButton.setImageDrawable(if(isRunning) rectangle else triangle)
            }
        })
        viewModel.stops.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(stopCount: Int) {
                val stops  = requireView().findViewById<TextView>(R.id.stops);
                stops.setText(stopCount.toString());
            }
        })
        viewModel.error.observe(viewLifecycleOwner, object : Observer<Error> {
            override fun onChanged(e: Error) {
                val activity = requireActivity() as MainActivity
                // After the activity's error display calls back, a fresh Error is posted back into
                // the same LiveData. postValue delivers it on the main thread later, not
                // synchronously.
                activity.showError(e) { viewModel.error.postValue(Error("", "")); };
            }
        })
        settingsViewModel.error.observe(viewLifecycleOwner, object : Observer<Error> {
            override fun onChanged(e: Error) {
                val activity = requireActivity() as MainActivity
                activity.showError(e) { settingsViewModel.error.postValue(Error("", "")); };
            }
        })
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it. If the fragment has no
     * activity, nothing happens.
     */
    private fun updateProgressBarVisibility(refreshing: Boolean = false) {
        activity?.runOnUiThread {
            val progressBar  = requireView().findViewById<ConstraintLayout>(R.id.progress_bar);
            progressBar.visibility = if (refreshing) View.VISIBLE else View.GONE
        }
    }

    private fun setupListeners() {
        requireView().findViewById<ImageButton>(R.id.start_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null running state counts as not running, so the first click starts tracking.
                when (viewModel.isLocationServiceRunning.value == true) {
                    true -> {
                        val activity = requireActivity() as MainActivity
                        // The result is requested only from the stop callback, after the activity
                        // reports that tracking has stopped.
                        activity.stopTracking(){
                            run {
                                viewModel.showResult();
                            }
                        };
                    }
                    false -> {
                        // If settings have not loaded yet, tracking starts only inside the load
                        // callback, so startTracking never runs before settings are available.
                        when (settingsViewModel.settings.value) {
                            null -> {
                                settingsViewModel.loadSettings(){
                                    val activity = requireActivity() as MainActivity
                                    activity.startTracking();
                                };
                            }
                            else -> {
                                val activity = requireActivity() as MainActivity
                                activity.startTracking();
                            }
                        }
                    }
                }
            }
        })

        // Only handles visual feedback. Scale-down happens on press, and scale-up is restored 50
        // ms after release on the UI thread.
        requireView().findViewById<ImageButton>(R.id.start_button).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, ev: MotionEvent): Boolean {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        scaleViewDown(view)
                    }
                    MotionEvent.ACTION_UP -> {
                        Timer().schedule(object: TimerTask() {
                            override fun run() {
                                activity?.runOnUiThread { scaleViewUp(view) }
                            }
                        }, 50)
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires on release.
                return false
            }
        })
    }

    /**
     * Both view models are scoped to this fragment and share the injected factory. If the app
     * component is null, factory stays unset and the ViewModelProvider call throws.
     */
    private fun injectDependencies() {
        Application.appComponent?.inject(this)

        viewModel = ViewModelProvider(
            this,
            factory
        )
            .get(TrackerViewModel::class.java)
        settingsViewModel = ViewModelProvider(
            this,
            factory
        )
            .get(SettingsViewModel::class.java)
    }

    /**
     * Animates the alpha of six views toward the given value from their current alpha. The
     * durations are staggered: 1300 ms for the button and timer, 1000 ms for the values and 800 ms
     * for the titles. As a result, titles settle first and the button last.
     */
    fun animateTimer(value: Float){
        val startButton  = requireView().findViewById<ImageButton>(R.id.start_button);
        // One variable is reused for each new animator. Earlier animators keep running after the
        // variable is reassigned, because start() has already been called on them.
        var objectAnimator = ObjectAnimator.ofFloat(startButton, "alpha", value)
        objectAnimator.duration = 1300
        objectAnimator.start()

        val timer  = requireView().findViewById<TextView>(R.id.timer);
        objectAnimator = ObjectAnimator.ofFloat(timer, "alpha", value)
        objectAnimator.duration = 1300
        objectAnimator.start()

        val distance  = requireView().findViewById<TextView>(R.id.distance);
        objectAnimator = ObjectAnimator.ofFloat(distance, "alpha", value)
        objectAnimator.duration = 1000
        objectAnimator.start()

        val stops  = requireView().findViewById<TextView>(R.id.stops);
        objectAnimator = ObjectAnimator.ofFloat(stops, "alpha", value)
        objectAnimator.duration = 1000
        objectAnimator.start()

        val distance_title  = requireView().findViewById<TextView>(R.id.distance_title);
        objectAnimator = ObjectAnimator.ofFloat(distance_title, "alpha", value)
        objectAnimator.duration = 800
        objectAnimator.start()

        val stops_title  = requireView().findViewById<TextView>(R.id.stops_title);
        objectAnimator = ObjectAnimator.ofFloat(stops_title, "alpha", value)
        objectAnimator.duration = 800
        objectAnimator.start()
    }
}
