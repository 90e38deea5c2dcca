/*
 * Shows a static support screen. The layout is inflated first, and once the view exists the
 * support string is rendered as HTML into a text view. The back button asks the host activity's
 * navigator to go back. Setup uses requireView, so it can only run from onViewCreated onward.
 */
package by.telvolin.business.tracker.ui.support

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment

import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R

class SupportFragment : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_support, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupViews()
    setupListeners()
  }

  private fun setupViews() {
    requireView().findViewById<TextView>(R.id.text).text = Html.fromHtml(getString(R.string.support_text))
    // Without LinkMovementMethod, links in the rendered HTML are styled but do not respond to
    // taps.
    requireView().findViewById<TextView>(R.id.text).movementMethod = LinkMovementMethod.getInstance()
  }

  private fun setupListeners() {
    requireView().findViewById<ImageButton>(R.id.back).setOnClickListener { (activity as MainActivity).navigator.back() }
  }
}
