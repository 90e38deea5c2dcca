/*
 * Shows the first screen, where the user must accept an offer before going on. OfferFeature sets
 * up a link in the offer text, the text is made clickable, and the submit button is enabled only
 * while the checkbox is checked. Pressing submit asks the host MainActivity's navigator for the
 * login destination.
 */
package by.telvolin.business.tracker.ui.initial

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.ui.offer.OfferFeature
import com.google.android.material.button.MaterialButton

class InitialFragment : Fragment() {

    private val offerFeature: OfferFeature = OfferFeature()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_initial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        offerFeature.setupOfferLink(requireView().findViewById(R.id.offer_text), getString(R.string.splash_accept_offer))
        // LinkMovementMethod lets this TextView pass taps on link spans to their handlers. Without
        // it, the links set up above would not respond to taps.
        requireView().findViewById<TextView>(R.id.offer_text).movementMethod = LinkMovementMethod.getInstance()

        requireView().findViewById<CheckBox>(R.id.offerCheckbox).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = isChecked
        }

        // A tap anywhere in the container flips the checkbox. Setting isChecked also fires the
        // checked-change listener above, so the button update on the next line repeats what that
        // listener already did.
        requireView().findViewById<LinearLayout>(R.id.checkboxContainer).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.offerCheckbox).isChecked = !requireView().findViewById<CheckBox>(R.id.offerCheckbox).isChecked
            requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = requireView().findViewById<CheckBox>(R.id.offerCheckbox).isChecked
        }

        requireView().findViewById<MaterialButton>(R.id.submit).setOnClickListener { (activity as MainActivity).navigator.navigate(Destination.INITIAL_TO_LOGIN) }
    }
}
