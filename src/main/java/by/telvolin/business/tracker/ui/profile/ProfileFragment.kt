/*
 * Shows and edits the signed-in user's profile (avatar, name, status and a read-only phone number)
 * and saves it through ProfileViewModel. The view model's LiveData drives the screen: the fragment
 * fills its views once from the cached user and only subscribes after a short delay. Edits flow
 * back by writing view model fields directly (name, status, avatarPath). The view model must be
 * injected before any of this runs. The chosen avatar lives in avatarPath until submit, and the
 * saved one in user.avatar; the two are compared to decide what to draw and whether there is
 * anything to delete.
 */
package by.telvolin.business.tracker.ui.profile

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.Status
import by.telvolin.business.tracker.model.User
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.ui.util.AvatarGenerator
import by.telvolin.business.tracker.ui.util.AvatarHelper
import by.telvolin.business.tracker.ui.util.hideKeyboard
import by.telvolin.business.tracker.util.removePrefix

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.button.MaterialButton
import com.redmadrobot.inputmask.MaskedTextChangedListener

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

class ProfileFragment : Fragment(), AdapterView.OnItemSelectedListener {

    /**
     * Provided by the app component in injectDependencies; only used to build the fragment-scoped
     * ProfileViewModel.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory
    internal lateinit var viewModel: ProfileViewModel
    private lateinit var adapter: ArrayAdapter<Status>
    /**
     * Stays false until the delayed setup reads it from the arguments; the submit callback reads
     * it to choose where to navigate.
     */
    internal var disabledBack: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first: every later step reads viewModel, which is lateinit until here.
        injectDependencies()
        setupStatusDropdownAdapter()
        setupPhoneView()
        setupListeners()
        // Renders the cached user at once so the form is not blank while the delayed subscriptions
        // are pending.
        updateUserViews(viewModel.user.value)
        // Observers, the back state, the refresh layout and the first loads only start 280 ms
        // later, on the UI thread. If the fragment has been detached by then (activity is null) or
        // this view is gone, none of it runs.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (this@ProfileFragment.view !== view) return@runOnUiThread
                    setupSubscriptions()
                    setupBackDisabled()
                    setupRefreshLayout()
                    viewModel.getStatuses()
                    viewModel.getProfile({}, {})
                }
            }
        }, 280L)
    }

    override fun onStop() {
        // Resets avatarPath to the saved avatar, so a picked image that was never submitted is
        // dropped when the screen stops. When the observer then sees a path equal to user.avatar,
        // nothing is reloaded.
        viewModel.avatarPath.value = viewModel.user.value?.avatar
        super.onStop()
    }

    internal fun setupBackDisabled() {
        // A missing argument bundle or key counts as false. When true, the warning is shown
        // instead of the back button, and a successful submit goes to the tabs rather than back.
        disabledBack = arguments?.getBoolean(DISABLED_BACK) ?: false
        if (disabledBack) {
            requireView().findViewById<TextView>(R.id.warning).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.back).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.warning).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.back).visibility = View.VISIBLE
        }
    }

    private fun setupStatusDropdownAdapter() {
        adapter = buildAdapter()
        requireView().findViewById<Spinner>(R.id.status).adapter = adapter
    }

    internal fun setupSubscriptions() {
        viewModel.statusList.observe(
            viewLifecycleOwner,
            Observer {
                // The adapter mirrors statusList position for position; onItemSelected relies on
                // this when it indexes statusList with the spinner position.
                adapter.clear()
                adapter.addAll(it)
                // Selection is by index, so it must be recomputed after the list changes.
                updateSelectedStatus(viewModel.user.value)
            })
        viewModel.refreshing.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = it
        })
        viewModel.user.observe(viewLifecycleOwner, Observer {
            updateUserViews(it)
        })
        viewModel.isSubmitEnabled.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<MaterialButton>(R.id.submit).isEnabled = it
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            val activity = requireActivity() as MainActivity
            activity.showError(it) {
                // Once the error has been shown and its callback runs, the LiveData is overwritten
                // with an Error built from two empty strings.
                viewModel.error.postValue(Error("", ""))
            }
        })
        viewModel.avatarPath.observe(viewLifecycleOwner, Observer {
            // Submit availability is recomputed on every avatar change, including removal (null)
            // and the reset done in onStop.
            viewModel.updateSubmitAvailability()
            updateAvatarWithPath(it)
        })
    }

    private fun updateAvatarWithPath(path: String?) {
        // A null path means the avatar was removed, so a generated bitmap built from the first
        // letter of the name is shown; an empty name gives no letter.
        if (path == null) {
            requireView().findViewById<ImageView>(R.id.avatar).run {
                setImageBitmap(
                    AvatarGenerator()
                        .update(
                            viewModel.user.value?.name?.firstOrNull(),
                            requireContext().resources.getColor(R.color.colorAccent)
                        )
                        .bitmap
                )
            }
        } else if (path.isNotEmpty() && (path != viewModel.user.value?.avatar)) {
            Glide.with(requireView().findViewById<ImageView>(R.id.avatar))
                .asBitmap()
                .load(path)
                .apply(
                    RequestOptions()
                        .transform(CenterCrop(), CircleCrop()))
                .into(
                    requireView().findViewById<ImageView>(R.id.avatar))
        }
    }

    private fun updateAvatarWithUrl(user: User?) {
        // With no avatar URL and an empty name the image view is left untouched. With no URL but a
        // name, the first letter is drawn. Otherwise AvatarHelper renders the URL using the stored
        // token.
        if (user?.avatar.isNullOrEmpty()) {
            if (!user?.name.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.avatar).run {
                    setImageBitmap(
                        AvatarGenerator()
                            .update(
                                user?.name?.first(),
                                requireContext().resources.getColor(R.color.colorAccent))
                            .bitmap
                    )
                }
            }
        } else {
            AvatarHelper(
                imageView = requireView().findViewById<ImageView>(R.id.avatar),
                color = requireContext().resources.getColor(R.color.colorAccent),
                token = viewModel.credentialsRepository.getToken()
            ).update(user)
        }
    }

    private fun updateUserViews(user: User?) {
        updateAvatarWithUrl(user)
        updateSelectedStatus(user)
        // setText fires the name TextWatcher, so viewModel.name is overwritten with the server
        // value on every user update.
        requireView().findViewById<EditText>(R.id.name).setText(
            SpannableStringBuilder(
                user?.name ?: ""
            )
        )
        requireView().findViewById<EditText>(R.id.phone).setText(
            SpannableStringBuilder(removePrefix(user?.phone))
        )
    }

    private fun updateSelectedStatus(user: User?) {
        // Linear search by status id. For example, if the user's status id matches the item at
        // position 2, setSelection(2) is called. If no id matches, index stays -1, the same value
        // as when the user has no status.
        if (user?.status != null) {
            var index = -1
            var position = 0
            for (status in viewModel.statusList.value ?: emptyList()) {
                if (status.id == user.status?.id) {
                    index = position
                    break
                }
                position++
            }
            requireView().findViewById<Spinner>(R.id.status).setSelection(index)
        }
        else {
            requireView().findViewById<Spinner>(R.id.status).setSelection(-1)
        }
    }

    private fun setupListeners() {
        requireView().findViewById<Spinner>(R.id.status)
            .onItemSelectedListener = this
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener {
            (requireActivity() as MainActivity).navigator.back()
        }
        // Formats the phone field as digit groups 2-3-2-2, for example 291234567 shown as
        // 29-123-45-67.
        MaskedTextChangedListener.installOn(
            editText = requireView().findViewById<EditText>(R.id.phone),
            primaryFormat = "[00]-[000]-[00]-[00]"
        )
        requireView().findViewById<MaterialButton>(R.id.upload).setOnClickListener {
            openImagePicker()
        }
        requireView().findViewById<EditText>(R.id.name).run {
            addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        // Every keystroke is pushed straight into the view model; nothing is
                        // buffered here.
                        viewModel.name = editable.toString()
                    }

                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }
                })
        }
        requireView().findViewById<ImageView>(R.id.avatar).setOnClickListener {
            deleteAvatar()
        }
        requireView().findViewById<LinearLayout>(R.id.scroll).setOnClickListener {
            hideKeyboard(this)
        }
        requireView().findViewById<MaterialButton>(R.id.submit).setOnClickListener {
            // Navigation runs only from the success callback, 150 ms later on the UI thread, and
            // is skipped if the fragment has lost its activity by then.
            viewModel.updateProfile {
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        activity?.runOnUiThread {
                            if (disabledBack)
                                (requireActivity() as MainActivity).navigator
                                    .navigate(Destination.PROFILE_TO_TABS)
                            else
                                (requireActivity() as MainActivity).navigator.back()
                        }
                    }
                }, 150L)

            }
        }
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // With a null statusList the status becomes null. The hint is hidden only for positions
        // after the placeholder at 0, so selecting 0 leaves it as it was.
        viewModel.status = viewModel.statusList.value?.get(position)?.id
        if (position > 0) {
            requireView().findViewById<TextView>(R.id.status_hint).visibility = View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        requireView().findViewById<TextView>(R.id.status_hint).visibility = View.VISIBLE
    }

    private fun deleteAvatar() {
        // Tapping the avatar does nothing unless there is a saved avatar or a picked path.
        if (!userHasAvatar())
            return

        AlertDialog.Builder(
            requireContext(),
            R.style.AppTheme_Dialog)
            .setTitle(getString(R.string.member_delete_avatar_confirm_title))
            .setMessage(getString(R.string.member_delete_avatar_confirm_text))
            .setPositiveButton(getString(R.string.remove)) { dialog, which ->
                viewModel.avatarPath.value = null
            }
            .setNegativeButton(getString(R.string.cancel), null).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Only the first picked image is used; a cancelled pick yields null and leaves
            // avatarPath unchanged.
            val avatar = ImagePicker.getFirstImageOrNull(data)
            if (avatar != null)
                // postValue delivers asynchronously on the main thread, after any synchronous
                // reset from onStop has already been applied.
                viewModel.avatarPath.postValue(avatar.path)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun userHasAvatar(): Boolean {
        // True if either the saved avatar URL or the pending path is non-empty; an explicit
        // removal (avatarPath null) with a saved URL still counts as having one.
        if (!viewModel.user.value?.avatar.isNullOrEmpty())
            return true
        if (!viewModel.avatarPath.value.isNullOrEmpty())
            return true
        return false
    }

    internal fun setupRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            resources.getColor(
                R.color.colorAccent
            )
        )
        // The refresh callbacks are no-ops; the spinner is driven by the refreshing LiveData
        // observed in setupSubscriptions.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.refresh({}, {})
        }
    }

    // The phone number is read-only: disable and grey out the phone field.
    private fun setupPhoneView() {
        requireView().findViewById<EditText>(R.id.phone).isEnabled = false
        requireView().findViewById<EditText>(R.id.phone).setTextColor(
            resources.getColor(R.color.colorLightGrey)
        )
    }

    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        // Scoped to this fragment, so the view model survives configuration changes but not
        // removal of the fragment.
        viewModel = ViewModelProvider(this, factory)[ProfileViewModel::class.java]
    }

    private fun openImagePicker() {
        // Single image only, with no videos; the result comes back through onActivityResult.
        ImagePicker.create(this)
            .single()
            .includeAnimation(false)
            .includeVideo(false)
            .start()
    }

    // The first item is a placeholder and is rendered as an empty view.
    private fun buildAdapter(): ArrayAdapter<Status> {
        return object : ArrayAdapter<Status>(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return if (position == 0)
                    View(requireContext())
                else {
                    // Rows after the placeholder show the status name at 18sp.
                    val view = super.getView(position, convertView, parent)
                    view.findViewById<TextView>(android.R.id.text1).text = getItem(position)?.name
                    view.findViewById<TextView>(android.R.id.text1).textSize = 18f
                    return view
                }
            }

            override fun getDropDownView(
                position: Int, convertView: View?, parent: ViewGroup
            ): View {
                return if (position == 0)
                    View(requireContext())
                else {
                    // Passing null forces a freshly inflated row, so the bare View returned for
                    // position 0 is never handed to super as a row to reuse.
                    val view = super.getDropDownView(position, null, parent)
                    view.findViewById<TextView>(android.R.id.text1).text = getItem(position)?.name
                    return view
                }
            }
        }
    }

    companion object {

        /**
         * Boolean argument key read by setupBackDisabled.
         */
        const val DISABLED_BACK = "disabled_back"

    }

}
