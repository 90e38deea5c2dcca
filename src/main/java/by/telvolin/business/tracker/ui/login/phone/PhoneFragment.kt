/*
 * Collects a phone number for login through a masked input and hands it to a LoginViewModel scoped
 * to this fragment. Dependencies and LiveData subscriptions are set up in onCreateView, and the
 * view state and listeners in onViewCreated. The submit button's enabled state is set from four
 * places: the initial setup, the mask listener, the timer observer and the refreshing observer.
 * Every one of them requires a complete number. Starting the fragment shows the keyboard and fades
 * the button in, and stopping it reverses both.
 */
package by.telvolin.business.tracker.ui.login.phone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.ui.login.LoginViewModel
import by.telvolin.business.tracker.ui.util.fadeInView
import by.telvolin.business.tracker.ui.util.fadeOutView
import by.telvolin.business.tracker.ui.util.hideKeyboard
import by.telvolin.business.tracker.ui.util.showKeyboard

import com.google.android.material.button.MaterialButton
import com.redmadrobot.inputmask.MaskedTextChangedListener

import javax.inject.Inject

class PhoneFragment : Fragment() {

    /**
     * Filled by the app component in injectDependencies and needed there to build viewModel, so
     * injection must come first.
     */
    @Inject lateinit var factory: ViewModelProvider.Factory
    lateinit var viewModel: LoginViewModel

    /**
     * Injection runs before setupSubscriptions because the subscriptions read the lateinit
     * viewModel.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        injectDependencies()
        setupSubscriptions()

        return inflater.inflate(R.layout.fragment_login_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to this screen refocuses the phone field with the
        // keyboard open.
        showKeyboard(this, requireView().findViewById(R.id.phone))
        fadeInView(requireView().findViewById(R.id.submit))
    }

    override fun onStop() {
        super.onStop()

        hideKeyboard(this)
        fadeOutView(requireView().findViewById(R.id.submit))
    }

    private fun setupSubscriptions() {
        viewModel.refreshing.observe(viewLifecycleOwner, Observer {
            updateProgressBarVisibility(it)
            updateControlsAvailability(it)
        })
        viewModel.timer.observe(viewLifecycleOwner, Observer {
            val submit = requireView().findViewById<MaterialButton>(R.id.submit)
            // The button is enabled only when the timer is exactly 0 and the number is full; null
            // or any remaining count keeps it disabled.
            submit.isEnabled = it != null && it == 0L &&
                isPhoneComplete()
        })
    }

    private fun setupListeners() {
        // The mask holds nine digits in groups of 2-3-2-2. Typing 291234567 shows 29-123-45-67 in
        // the field and extracts the digits 291234567.
        MaskedTextChangedListener.installOn(
            requireView().findViewById<EditText>(R.id.phone),
            "[00]-[000]-[00]-[00]",
            object : MaskedTextChangedListener.ValueListener {
            override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                // Here only whether the mask is filled decides the button state; the timer and
                // refreshing state are not consulted in this listener.
                requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = maskFilled
                // viewModel.phone gets the country-code string followed by the bare digits, with
                // no dashes.
                viewModel.phone = getString(R.string.login_country_code) + extractedValue
            }
        })
        // Casts the activity to MainActivity, so the fragment must be hosted there.
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener {
            (activity as MainActivity).navigator.back()
        }
        requireView().findViewById<MaterialButton>(R.id.submit).setOnClickListener {
            // The lambda given to requestLogin clicks the back button, so it reuses the same
            // navigator.back() path.
            viewModel.requestLogin {
                requireView().findViewById<ImageButton>(R.id.back).performClick()
            }
        }
        // The keyboard's Done action goes through the same path as tapping submit, and only while
        // submit is enabled, since performClick does not check that.
        requireView().findViewById<EditText>(R.id.phone).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<MaterialButton>(R.id.submit).takeIf { it.isEnabled }?.performClick()
                // Returning true consumes the Done action even when submit is disabled and nothing
                // is clicked.
                true
            } else {
                // Other IME actions return false and keep their default handling.
                false
            }
        }
    }

    private fun setupView() {
        // Sets the initial state from whatever text the field already holds when the view is
        // created.
        requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = isPhoneComplete()
    }

    /**
     * Validates the country code joined with the field's displayed text, which includes the mask's
     * dashes, unlike viewModel.phone, which holds digits only.
     */
    private fun isPhoneComplete() =
        viewModel.isValidPhoneNumber(getString(R.string.login_country_code) + requireView().findViewById<EditText>(R.id.phone).text)

    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        // ViewModelProvider(this) scopes the LoginViewModel to this fragment instance.
        viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
    }

    private fun updateProgressBarVisibility(isLoading: Boolean) {
        // GONE removes the progress bar from the layout instead of only hiding it.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (isLoading) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun updateControlsAvailability(isLoading: Boolean) {
        // While loading, both the button and the input are disabled so a second request cannot
        // start; afterwards the button is enabled only for a full number once the timer is at 0.
        requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = isLoading == false &&
            isPhoneComplete() &&
            (viewModel.timer.value ?: 0L) == 0L
        requireView().findViewById<EditText>(R.id.phone).isEnabled = isLoading == false
    }
}
