/*
 * Lets the user type a new password and enables submit only when LoginViewModel accepts the
 * password it holds, which each keystroke updates. onCreateView injects the factory and obtains
 * the view model before subscribing to its refreshing signal. onViewCreated then wires the
 * listeners and sets the first button state once the view exists. Each refreshing value toggles
 * the progress bar and locks or unlocks the form. Submit and skip both dismiss the keyboard and
 * skip also fades the form out, while the keyboard itself is shown on start and hidden on stop.
 */
package by.telvolin.business.tracker.ui.login.newPassword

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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.ui.login.LoginViewModel
import by.telvolin.business.tracker.ui.util.fadeOutView
import by.telvolin.business.tracker.ui.util.hideKeyboard
import by.telvolin.business.tracker.ui.util.showKeyboard

import com.google.android.material.button.MaterialButton

import javax.inject.Inject

class NewPasswordFragment : Fragment() {
  /**
   * Filled in by the application component inside injectDependencies, and it must be set before
   * ViewModelProvider is asked for LoginViewModel.
   */
  @Inject
  lateinit var factory: ViewModelProvider.Factory

  private lateinit var viewModel: LoginViewModel


  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // Injection must come first because it assigns viewModel, which setupSubscriptions reads; the
    // observer is bound to viewLifecycleOwner, so it is removed when the fragment's view is
    // destroyed.
    injectDependencies()
    setupSubscriptions()
    return inflater.inflate(R.layout.fragment_login_new_password, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Listeners and the initial button state need the inflated view, so they run here rather than
    // in onCreateView, where requireView would still fail.
    setupListeners()
    setupView()
  }

  private fun setupSubscriptions() {
    viewModel.refreshing.observe(viewLifecycleOwner, object : Observer<Boolean> {
      override fun onChanged(refreshing: Boolean?) {
        // Every loading update drives both the spinner and the enabled state of the form, in that
        // order.
        updateProgressBarVisibility(refreshing!!)
        updateControlsAvailability(refreshing)
      }
    })
  }

  override fun onStart() {
    super.onStart()
    // The keyboard opens for the password field each time the fragment starts and is closed again
    // in onStop.
    showKeyboard(this, requireView().findViewById(R.id.password))
  }

  override fun onStop() {
    super.onStop()
    hideKeyboard(this)
  }

  private fun setupListeners() {
    requireView().findViewById<ImageButton>(R.id.eye).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val password = requireView().findViewById<EditText>(R.id.password)
        // A null transformation means the password is shown as plain text; a click then masks it
        // and shows ic_eye, otherwise it unmasks the text and shows ic_eye_crossed.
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

          // Submit availability is recomputed on every keystroke from the typed text, which is
          // handed to the view model first.
          override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            viewModel.password = s.toString()
            val button = requireView().findViewById<MaterialButton>(R.id.submit)
            button.isEnabled = viewModel.isValidPassword()
          }

        })

    requireView()
        .findViewById<EditText>(R.id.password)
        .setOnEditorActionListener(object : TextView.OnEditorActionListener {
          override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // The keyboard's done key is routed to the submit button's click, so both paths share
            // one handler; returning true consumes the action, and any other action returns false
            // to keep default handling.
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
            hideKeyboard(this@NewPasswordFragment)
          }
        })

    requireView()
        .findViewById<MaterialButton>(R.id.skip)
        .setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            hideKeyboard(this@NewPasswordFragment)
            // Skip closes the keyboard first, then fades out the whole form container.
            requireView().findViewById<LinearLayout>(R.id.container).fadeOutView()
          }
        })
  }

  private fun setupView() {
    val button = requireView().findViewById<MaterialButton>(R.id.submit)
    // The text watcher fires only on edits, so the button's first state comes from the password
    // the view model already holds.
    button.isEnabled = viewModel.isValidPassword()
  }

  private fun injectDependencies() {
    Application.appComponent?.inject(this)
    // The fragment is the owner passed to ViewModelProvider, so this LoginViewModel instance is
    // scoped to this fragment rather than to the activity.
    viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
  }

  private fun updateProgressBarVisibility(isLoading: Boolean) {
    // GONE rather than INVISIBLE, so the idle progress bar takes no layout space.
    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (isLoading) View.VISIBLE else View.GONE
  }

  private fun updateControlsAvailability(isLoading: Boolean) {
    // Submit is locked while loading and re-enabled only when the password is valid, so a load
    // finishing never enables it for invalid input; skip and the field follow the loading state.
    if (isLoading || viewModel.isValidPassword()) {
      requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = !isLoading
    }
    requireView().findViewById<MaterialButton>(R.id.skip).isEnabled = !isLoading
    requireView().findViewById<EditText>(R.id.password).isEnabled = !isLoading
  }
}
