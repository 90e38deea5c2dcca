/*
 * Shows an info screen: it inflates fragment_info, fills its text views from HTML string
 * resources, passes the agreement view and its rendered text to OfferFeature, and wires the back
 * button to the activity's navigator. onViewCreated runs the setup steps in a fixed order because
 * setupOffer reads the agreement text that setupViews has just written.
 */
package by.telvolin.business.tracker.ui.info

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.ui.offer.OfferFeature

class InfoFragment : Fragment() {

    private val offerFeature: OfferFeature = OfferFeature()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupOffer()
        setupListeners()
    }

    private fun setupOffer() {
        offerFeature.setupOfferLink(requireView().findViewById(R.id.agreement), requireView().findViewById<TextView>(R.id.agreement).text.toString())
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.text).text = Html.fromHtml(getString(R.string.info_text))
        requireView().findViewById<TextView>(R.id.agreement).text = Html.fromHtml(getString(R.string.agreement_text))
        requireView().findViewById<TextView>(R.id.version).text = "Версия 1.0"
    }

    private fun setupListeners() {
        // The cast assumes that MainActivity hosts this fragment. Under any other host, a click
        // throws ClassCastException.
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener {
            (activity as MainActivity).navigator.back()
        }
    }
}
