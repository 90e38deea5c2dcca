/*
 * Drives a login screen: two text fields feed a LoginViewModel, and a submit button starts a login
 * and then a profile fetch. The fetch's result picks one of two navigation targets. LiveData from
 * the view model switches a progress bar and the enabled state of the controls, runs a countdown
 * on the request-login link and sends errors to MainActivity. The view models must be obtained
 * before subscribing, and the listeners must be attached before the stored login is put back into
 * its field.
 */
package by.telvolin.business.tracker.ui.login.login

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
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
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.ui.login.LoginViewModel
import by.telvolin.business.tracker.ui.profile.ProfileFragment
import by.telvolin.business.tracker.ui.profile.ProfileViewModel
import by.telvolin.business.tracker.ui.util.fadeInView
import by.telvolin.business.tracker.ui.util.fadeOutView
import by.telvolin.business.tracker.ui.util.hideKeyboard
import by.telvolin.business.tracker.ui.util.showKeyboard

import com.google.android.material.button.MaterialButton

import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

class LoginFragment : Fragment() {
    /**
     * Filled in by the app component's inject call; both view models below are created from this
     * factory.
     */
    @Inject lateinit var factory: ViewModelProvider.Factory
    lateinit var loginViewModel: LoginViewModel
    lateinit var profileViewModel: ProfileViewModel

    /**
     * Injection runs before setupSubscriptions because the observers read loginViewModel, and the
     * lateinit would throw if it were not yet set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        injectDependencies()
        setupSubscriptions()
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()

        // The listeners are already attached here, so this setText fires the login watcher, which
        // writes the same value back and recomputes whether submit is enabled.
        view.findViewById<EditText>(R.id.login).text = SpannableStringBuilder(loginViewModel.login)

    }

    override fun onStart() {
        super.onStart()

        // onStart comes after the view exists, so the non-null assertion holds here.
        val view = view!!

        // Focus goes to the first field that needs input: an empty login puts the keyboard on
        // login, otherwise on password.
        when (view.findViewById<EditText>(R.id.login).text.isNullOrEmpty()) {
            true -> showKeyboard(view.findViewById<EditText>(R.id.login))
            else -> showKeyboard(view.findViewById<EditText>(R.id.password))
        }
        view.findViewById<MaterialButton>(R.id.submit).fadeInView()
    }

    override fun onStop() {
        super.onStop()
        // Undoes onStart: the keyboard is hidden and the submit button faded out.
        hideKeyboard()
        view!!.findViewById<MaterialButton>(R.id.submit).fadeOutView()
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop receiving updates once the
     * fragment's view is destroyed.
     */
    private fun setupSubscriptions() {
        loginViewModel.refreshing.observe(viewLifecycleOwner, Observer {
            updateProgressBarVisibility(it)
            updateControlsAvailability(it)
        })

        // Any positive count disables the link and adds the number, so 30 shows the label followed
        // by "(30)". Zero or less restores the plain, clickable label.
        loginViewModel.timer.observe(viewLifecycleOwner, Observer {
            when (it > 0) {
                true -> {
                    view!!.findViewById<TextView>(R.id.requestLogin).isEnabled = false
                    view!!.findViewById<TextView>(R.id.requestLogin).text = "${getString(R.string.login_request)} ($it)"
                }
                false -> {
                    view!!.findViewById<TextView>(R.id.requestLogin).isEnabled = true
                    view!!.findViewById<TextView>(R.id.requestLogin).text = getString(R.string.login_request)
                }
            }

        })

        loginViewModel.error.observe(viewLifecycleOwner, Observer {
            (requireActivity() as MainActivity).showError(it) {
                // When showError runs this callback, the stored error is replaced by a new Error
                // built from two empty strings.
                loginViewModel.error.postValue(Error("", ""))
            }
        })
    }

    private fun setupListeners() {
        view!!.findViewById<EditText>(R.id.password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Every keystroke copies the field into the view model, and submit is enabled only
            // while both fields pass validation.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                loginViewModel.password = s.toString()
                view!!.findViewById<MaterialButton>(R.id.submit).isEnabled = loginViewModel.isValidPassword() && loginViewModel.isValidLogin()
            }
        })

        view!!.findViewById<EditText>(R.id.login).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                loginViewModel.login = s.toString()
                view!!.findViewById<MaterialButton>(R.id.submit).isEnabled = loginViewModel.isValidPassword() && loginViewModel.isValidLogin()
            }
        })

        view!!.findViewById<ImageButton>(R.id.eye).setOnClickListener {
            // A null transformation means the password is shown as plain text. Clicking masks it
            // and shows the open-eye icon; clicking again clears the mask and shows the crossed
            // icon.
            when (view!!.findViewById<EditText>(R.id.password).transformationMethod) {
                null -> {
                    view!!.findViewById<ImageButton>(R.id.eye).setImageDrawable(resources.getDrawable(R.drawable.ic_eye))
                    view!!.findViewById<EditText>(R.id.password).transformationMethod = PasswordTransformationMethod()
                }
                else -> {
                    view!!.findViewById<ImageButton>(R.id.eye).setImageDrawable(resources.getDrawable(R.drawable.ic_eye_crossed))
                    view!!.findViewById<EditText>(R.id.password).transformationMethod = null
                }
            }
        }

        // Login and the profile fetch are chained through callbacks. getProfile is called only
        // from inside the login call's callback.
        view!!.findViewById<MaterialButton>(R.id.submit).setOnClickListener {
            loginViewModel.login(
                {
                    // The first callback leads to the tabs. The second opens the profile screen
                    // with DISABLED_BACK set to true.
                    profileViewModel.getProfile(
                            {
                                view!!.findViewById<LinearLayout>(R.id.container).fadeOutView()
                                // navigate once the container has faded out
                                Timer().schedule(object : TimerTask() {
                                    // TimerTask runs off the main thread, so navigation is posted
                                    // with runOnUiThread. The safe call skips it if the fragment
                                    // has already detached during the 350 ms delay.
                                    override fun run() {
                                        activity?.runOnUiThread {
                                            (activity as MainActivity).navigator.navigate(Destination.LOGIN_TO_TABS)
                                        }
                                    }
                                }, 350)

                            },
                            {
                                // Same fade-then-navigate sequence as above, with the bundle
                                // passed to the profile destination.
                                view!!.findViewById<LinearLayout>(R.id.container).fadeOutView()
                                val bundle = Bundle()
                                bundle.putBoolean(ProfileFragment.DISABLED_BACK, true)
                                Timer().schedule(object : TimerTask() {
                                    override fun run() {
                                        activity?.runOnUiThread {
                                            (activity as MainActivity).navigator.navigate(
                                                Destination.LOGIN_TO_PROFILE,
                                                bundle
                                            )
                                        }
                                    }
                                }, 350)
                            }
                    )
                }
            )
        }

        // The Next action moves the keyboard to the password field and returns true to consume the
        // event; other actions return false so default handling continues.
        view!!.findViewById<EditText>(R.id.login).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                showKeyboard(view!!.findViewById<EditText>(R.id.password))
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        view!!.findViewById<EditText>(R.id.password).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Only while submit is enabled, since performClick does not check that.
                view!!.findViewById<MaterialButton>(R.id.submit).takeIf { it.isEnabled }?.performClick()
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        // Reached only while the timer observer or the loading state has left this link enabled.
        view!!.findViewById<TextView>(R.id.requestLogin).setOnClickListener {
            (activity as MainActivity).navigator.navigate(Destination.LOGIN_TO_PHONE)
        }
    }

    /**
     * ViewModelProvider(this) scopes both view models to this fragment, so they outlive
     * configuration changes and are returned again on recreation.
     */
    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        loginViewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)
        profileViewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
    }

    /**
     * GONE rather than INVISIBLE, so the bar takes no layout space when idle.
     */
    private fun updateProgressBarVisibility(isLoading: Boolean) {
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = when (isLoading) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    /**
     * While loading, every input and action control is disabled, which blocks duplicate submits.
     * Afterwards each control is re-enabled unconditionally.
     */
    private fun updateControlsAvailability(isLoading: Boolean) {
        view!!.findViewById<TextView>(R.id.requestLogin).isEnabled = !isLoading
        view!!.findViewById<MaterialButton>(R.id.submit).isEnabled = !isLoading
        view!!.findViewById<EditText>(R.id.login).isEnabled = !isLoading
        view!!.findViewById<EditText>(R.id.password).isEnabled = !isLoading
        view!!.findViewById<ImageButton>(R.id.eye).isEnabled = !isLoading
    }

}
