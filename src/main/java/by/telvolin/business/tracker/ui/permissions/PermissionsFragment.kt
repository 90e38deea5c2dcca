/*
 * Shows a permissions screen and moves on to the tabs once the permissions handled by
 * PermissionsChecker are granted. Each onStart checks the current state and navigates straight
 * away if everything is already granted. Otherwise the grant button starts a request through the
 * result launcher. Results arrive either in that launcher callback or in
 * onRequestPermissionsResult under PermissionsChecker.permissionsCode. Both paths either switch
 * the layout to its success state, or show a warning toast after a 350 ms delay. The close button
 * fades the container out and navigates once the delay has passed.
 */
package by.telvolin.business.tracker.ui.permissions

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.tracker.PermissionsChecker
import by.telvolin.business.tracker.ui.util.fadeOutView
import com.google.android.material.button.MaterialButton
import java.util.Timer
import java.util.TimerTask

class PermissionsFragment : Fragment() {

    private val permissionChecker = PermissionsChecker()
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED. An empty result map also counts as granted, since all()
     * is true on an empty collection.
     */
    private val locationPermissionRequest: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val granted = results.values.all { it }
            if (granted) {
                showSuccessState()
            } else {
                // TimerTask runs on a background thread, so the toast is posted back to the UI
                // thread. If the fragment is no longer attached, activity is null and nothing is
                // shown.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        activity?.runOnUiThread {
                            Toast.makeText(requireContext(), getString(R.string.no_permissions_warning), Toast.LENGTH_LONG).show()
                        }
                    }
                }, 350)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_permissions, container, false)
    }

    /**
     * Receives results from requests made with the older requestPermissions API rather than the
     * launcher.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only this request code is handled here; every other code is passed on to the
            // superclass.
            PermissionsChecker.permissionsCode -> {
                // An empty grantResults array also passes this check, because all() returns true
                // for it.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    showSuccessState()
                } else {
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            activity?.runOnUiThread {
                                Toast.makeText(requireContext(), getString(R.string.no_permissions_warning), Toast.LENGTH_LONG).show()
                            }
                        }
                    }, 350)
                }
            }

            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the fragment becomes visible again. If the permissions were
        // granted elsewhere in the meantime, for example in system settings, the screen is
        // skipped.
        if (permissionChecker.isGranted(requireActivity())) {
            toTabs()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHTMLText()
        setupListeners()
    }

    /**
     * Html.fromHtml renders the markup held in these string resources instead of showing the tags
     * literally.
     */
    private fun setupHTMLText() {
        requireView().findViewById<TextView>(R.id.done_text).text =
            Html.fromHtml(getString(R.string.permissions_granted))

        requireView().findViewById<TextView>(R.id.location_permission).text =
            Html.fromHtml(
                getString(R.string.permissions_location_description)
            )
    }

    /**
     * Hides the request UI and shows the done icon, the done text and the close button. The grant
     * button is disabled as well as made invisible, so it cannot start another request.
     */
    fun showSuccessState() {
        requireView().findViewById<MaterialButton>(R.id.grant_permissions).isEnabled =
            false
        requireView().findViewById<MaterialButton>(R.id.grant_permissions).visibility =
            View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.geo_services_container).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.description_container).visibility =
            View.GONE
        requireView().findViewById<MaterialButton>(R.id.close).visibility =
            View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.close).isEnabled = true
        requireView().findViewById<ImageView>(R.id.done_icon).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.done_text).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.icon).visibility = View.INVISIBLE
    }

    private fun setupListeners() {
        requireView().findViewById<MaterialButton>(R.id.grant_permissions).setOnClickListener {
            permissionChecker.requestPermissions(locationPermissionRequest)
        }

        requireView().findViewById<MaterialButton>(R.id.close).setOnClickListener { toTabs() }
    }


    /**
     * The navigation call casts the host activity to MainActivity, so this screen works only
     * inside that activity. If the fragment has detached before the timer fires, activity is null
     * and navigation is skipped.
     */
    private fun toTabs() {
        fadeOutView(requireView().findViewById<ConstraintLayout>(R.id.container))
        // Navigate once the fade-out animation has had time to play
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    (requireActivity() as MainActivity).navigator.navigate(Destination.PERMISSIONS_TO_TABS)
                }
            }
        }, 350)
    }

}
