/*
 * Lets the user enter a temporary password and checks each edit with
 * LoginViewModel.isValidTempPassword to enable submit, without storing the text in the view model.
 * onCreateView injects the factory and obtains the view model before subscribing to its refreshing
 * signal. onViewCreated then wires the listeners and sets the first button state once the view
 * exists. While the fragment is started, the keyboard is up and the submit and request controls
 * are faded in, and onStop reverses all three. Back goes through the hosting MainActivity's
 * navigator, and each refreshing value toggles the progress bar and locks or unlocks the form.
 */
package by.telvolin.business.tracker.ui.login.otp

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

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

import javax.inject.Inject

class OTPFragment : Fragment() {
  /**
   * Must be set by the application component before injectDependencies asks ViewModelProvider for
   * the view model.
   */
  @Inject
  lateinit var factory: ViewModelProvider.Factory

  private lateinit var viewModel: LoginViewModel


  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // injectDependencies assigns viewModel, which setupSubscriptions needs, so the two calls
    // cannot swap; the refreshing observer is tied to viewLifecycleOwner and is removed along with
    // the view.
    injectDependencies()
    setupSubscriptions()
    return inflater.inflate(R.layout.fragment_login_otp, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Listeners and the initial submit state need the inflated view, so they are set up here
    // rather than in onCreateView.
    setupListeners()
    setupView()
  }

  override fun onStart() {
    super.onStart()
    showKeyboard(this, requireView().findViewById(R.id.password))
    // Submit and the request link fade in each time the fragment starts and fade out in onStop, in
    // step with the keyboard being shown and hidden.
    requireView().findViewById<MaterialButton>(R.id.submit).fadeInView()
    requireView().findViewById<TextView>(R.id.requestTempPassword).fadeInView()
  }

  override fun onStop() {
    super.onStop()
    hideKeyboard(this)
    requireView().findViewById<MaterialButton>(R.id.submit).fadeOutView()
    requireView().findViewById<TextView>(R.id.requestTempPassword).fadeOutView()
  }

  private fun setupSubscriptions() {
    viewModel.refreshing.observe(viewLifecycleOwner, object : Observer<Boolean> {
      override fun onChanged(refreshing: Boolean?) {
        // Each loading update drives the spinner and then the enabled state of the form.
        updateProgressBarVisibility(refreshing!!)
        updateControlsAvailability(refreshing)
      }
    })
  }

  private fun setupListeners() {
    requireView().findViewById<ImageButton>(R.id.back).setOnClickListener(object : View.OnClickListener {
      // The cast requires MainActivity as the host activity; with any other host, this click
      // throws ClassCastException.
      override fun onClick(v: View?) {
        (activity as MainActivity).navigator.back()
      }
    })

    requireView().findViewById<ImageButton>(R.id.eye).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val password = requireView().findViewById<EditText>(R.id.password)
        // A null transformation means the text is visible; a click then masks it and shows ic_eye,
        // otherwise it unmasks the text and shows ic_eye_crossed.
        if (password.transformationMethod == null) {
          requireView().findViewById<ImageButton>(R.id.eye).setImageDrawable(resources.getDrawable(R.drawable.ic_eye))
          password.transformationMethod = PasswordTransformationMethod()
        } else {
          requireView().findViewById<ImageButton>(R.id.eye).setImageDrawable(resources.getDrawable(R.drawable.ic_eye_crossed))
          password.transformationMethod = null
        }
      }
    })

    requireView()
        .findViewById<EditText>(R.id.password)
        .addTextChangedListener(object : TextWatcher {
          override fun afterTextChanged(s: Editable?) {
          }

          override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
          }

          override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The text is checked directly and never stored in the view model, so setupView and
            // updateControlsAvailability must re-read the field to validate it.
            requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = viewModel.isValidTempPassword(s.toString())
          }

        })

    requireView()
        .findViewById<EditText>(R.id.password)
        .setOnEditorActionListener(object : TextView.OnEditorActionListener {
          override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // The done key triggers the submit button's click so both paths share one handler;
            // true consumes the action, while any other action returns false for default handling.
            return if (actionId == EditorInfo.IME_ACTION_DONE) {
              run {
                requireView()
                    .findViewById<MaterialButton>(R.id.submit)
                    .performClick()
                true
              }
            } else {
              false
            }
          }

        })

    requireView()
        .findViewById<MaterialButton>(R.id.submit)
        .setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            // Submitting only dismisses the keyboard here.
            hideKeyboard(this@OTPFragment)
          }
        })

    requireView().findViewById<TextView>(R.id.requestTempPassword).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
      }
    })
  }

  private fun injectDependencies() {
    Application.appComponent?.inject(this)
    // Passing the fragment as owner scopes this LoginViewModel instance to this fragment rather
    // than to the activity.
    viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
  }

  private fun setupView() {
    // The watcher reacts only to edits, so the first enabled state is computed from whatever text
    // the field holds when the view is created.
    requireView()
        .findViewById<MaterialButton>(R.id.submit)
        .isEnabled = viewModel.isValidTempPassword(requireView()
        .findViewById<EditText>(R.id.password)
        .text
        .toString())
  }

  private fun updateProgressBarVisibility(isLoading: Boolean) {
    // GONE rather than INVISIBLE, so the hidden progress bar takes no layout space.
    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (isLoading) View.VISIBLE else View.GONE
  }

  private fun updateControlsAvailability(isLoading: Boolean) {
    // Submit changes only for valid text: valid with loading true disables it, valid with loading
    // false enables it, and invalid text leaves the state the watcher set; the field and the
    // request link simply follow the loading flag.
    if (viewModel.isValidTempPassword(requireView().findViewById<EditText>(R.id.password).text.toString())) {
      requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = !isLoading
    }
    requireView().findViewById<EditText>(R.id.password).isEnabled = !isLoading
    requireView().findViewById<TextView>(R.id.requestTempPassword).isEnabled = !isLoading
  }
}
