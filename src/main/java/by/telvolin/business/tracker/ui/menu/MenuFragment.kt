/*
 * Drives the menu screen: it shows the current user's name, phone and avatar from
 * ProfileViewModel, offers pull-to-refresh, and routes menu taps to settings, support, info or
 * logout. onViewCreated runs a fixed order: the view models are built first, then the LiveData
 * subscriptions, refresh layout, item labels and click listeners that read them. The user LiveData
 * switches between skeleton placeholders and real data. Logout asks for confirmation, adds a
 * second warning that stops tracking when TrackerViewModel reports the location service running,
 * then stops the service, resets the tab, clears the status list and navigates to the initial
 * destination.
 */
package by.telvolin.business.tracker.ui.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.User
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.ui.chats.ChatsViewModel
import by.telvolin.business.tracker.ui.profile.ProfileFragment
import by.telvolin.business.tracker.ui.profile.ProfileViewModel
import by.telvolin.business.tracker.ui.tracker.TrackerViewModel
import by.telvolin.business.tracker.ui.util.AvatarGenerator
import by.telvolin.business.tracker.ui.util.AvatarHelper
import by.telvolin.business.tracker.util.format
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_menu.*

class MenuFragment : Fragment() {
    // Filled by appComponent in injectDependencies; it must be set before any ViewModelProvider
    // call below.
    @Inject
    lateinit var factory: ViewModelProvider.Factory
    // All three are scoped to this fragment through ViewModelProvider(this) and stay uninitialized
    // until injectDependencies runs.
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var trackerViewModel: TrackerViewModel
    private lateinit var chatsViewModel: ChatsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        = inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come first: setupSubscriptions, setupRefreshLayout and setupListeners touch the
        // lateinit view models and would throw if called before them.
        injectDependencies()
        setupSubscriptions()
        setupRefreshLayout()
        setupMenuItems()

        setupListeners()
    }

    private fun setupRefreshLayout() {
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorAccent))
        refreshLayout.setOnRefreshListener {
            // The first callback does nothing; the second sends the user to the profile screen
            // through resetToProfile.
            profileViewModel.refresh({}, {
                resetToProfile()
            })
        }
    }

    private fun setupSubscriptions() {
        // Observing with viewLifecycleOwner detaches these observers when the view is destroyed,
        // so no updates reach released views.
        profileViewModel.user.observe(viewLifecycleOwner) { user ->
            processSkeletonView(user)
            processUserData(user)
        }
        profileViewModel.refreshing.observe(viewLifecycleOwner) { isRefreshing ->
            refreshLayout.isRefreshing = isRefreshing
        }
        profileViewModel.error.observe(viewLifecycleOwner) { error ->
            // Once the error has been shown, reset it to an empty one
            (requireActivity() as MainActivity).showError(error, {
                profileViewModel.error.postValue(Error("", ""))
            })
        }
    }

    private fun injectDependencies() {
        // appComponent is nullable; when it is null nothing is injected, factory stays unset and
        // the next line throws.
        Application.appComponent?.inject(this)

        profileViewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
        trackerViewModel = ViewModelProvider(this, factory).get(TrackerViewModel::class.java)
        chatsViewModel = ViewModelProvider(this, factory).get(ChatsViewModel::class.java)
    }

    private fun setupListeners() {
        toolbar.setOnClickListener {
            // A loaded user opens the profile; with no user yet, the tap instead asks for the
            // profile again.
            if (profileViewModel.user.value != null) {
                (requireActivity() as MainActivity).navigator.navigate(Destination.MENU_TO_PROFILE)
                return@setOnClickListener
            }
            profileViewModel.getProfile({}, {
                resetToProfile()
            })
        }

        settings.setOnClickListener { (requireActivity() as MainActivity).navigator.navigate(Destination.MENU_TO_SETTINGS) }
        support.setOnClickListener { (requireActivity() as MainActivity).navigator.navigate(Destination.MENU_TO_SUPPORT) }
        info.setOnClickListener { (requireActivity() as MainActivity).navigator.navigate(Destination.MENU_TO_INFO) }
        logout.setOnClickListener { showLogoutAlert() }
    }

    private fun setupMenuItems() {
        // Each menu entry includes a layout with a TextView of id title, so the label is set
        // through that shared id.
        settings.findViewById<TextView>(R.id.title).text = "Настройки"
        support.findViewById<TextView>(R.id.title).text = "Онлайн-поддержка"
        info.findViewById<TextView>(R.id.title).text = "Информация"
        logout.findViewById<TextView>(R.id.title).text = "Выход"
    }

    private fun processUserData(user: User) {
        title.text = user.name
        phone.text = format(user.phone)

        updateAvatarView(user)
    }

    private fun updateAvatarView(user: User?) {
        // The safe call makes a null user count as having no avatar. With neither avatar nor name
        // the current image is left as is; for a name like "Anna" the generator draws from 'A' in
        // the accent color.
        if (user?.avatar.isNullOrEmpty()) {
            if (user?.name.isNullOrEmpty()) return
            avatar.setImageBitmap(
                    AvatarGenerator().update(user?.name?.first(), requireContext().resources.getColor(R.color.colorAccent)).bitmap)
        } else {
            // A non-empty avatar is handed to AvatarHelper along with the stored token from
            // credentialsRepository.
            AvatarHelper(
                    avatar,
                    requireContext().resources.getColor(R.color.colorAccent),
                    profileViewModel.credentialsRepository.getToken()
            ).update(user)
        }
    }

    private fun processSkeletonView(user: User) {
        // Name and phone are checked separately, so a user with a name but an empty phone shows
        // the title and only the phone skeleton.
        if (user.name.isNotEmpty()) {
            nameSkeleton.visibility = View.GONE
            title.visibility = View.VISIBLE
        } else {
            nameSkeleton.visibility = View.VISIBLE
            title.visibility = View.GONE
        }
        if (user.phone.isNotEmpty()) {
            phoneSkeleton.visibility = View.GONE
            phone.visibility = View.VISIBLE
        } else {
            phoneSkeleton.visibility = View.VISIBLE
            phone.visibility = View.GONE
        }
    }

    private fun showLogoutAlert() {
        AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.logout_action_title))
                .setMessage(getString(R.string.are_you_sure_to_logout))
                .setPositiveButton(getString(R.string.logout)) { _, _ ->
                    if (trackerViewModel.isLocationServiceRunning.value == true) {
                        showTrackerWarning()
                    } else {
                        // This callback runs the post-logout steps in order: stop the location
                        // service, reset the tab, empty statusList, then navigate to the initial
                        // destination.
                        profileViewModel.logout {
                            (requireActivity() as MainActivity).stopLocationRequestService()
                            (requireActivity() as MainActivity).setupInitialTab()
                            profileViewModel.statusList.postValue(listOf())
                            (requireActivity() as MainActivity).navigator.navigate(Destination.ANY_TO_INITIAL)
                        }
                    }
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .show()
    }

    // Shown only from the logout confirmation while tracking is active; logout runs inside the
    // stopTracking callback, so it starts only after the activity invokes that callback.
    fun showTrackerWarning() {
        val dialog = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog).apply {
            setTitle(getString(R.string.warning))
            setMessage(getString(R.string.warning_tracking_is_active))
            setPositiveButton(getString(R.string.go_on)) { _, _ ->
                (requireActivity() as MainActivity).stopTracking({
                    profileViewModel.logout {
                        (requireActivity() as MainActivity).stopLocationRequestService()
                        (requireActivity() as MainActivity).setupInitialTab()
                        profileViewModel.statusList.postValue(listOf())
                        (requireActivity() as MainActivity).navigator.navigate(Destination.ANY_TO_INITIAL)
                    }
                })
            }
            setNegativeButton(getString(R.string.cancel), null)
        }.create()

        dialog.show()
    }

    // Opens the profile from the tabs with DISABLED_BACK set to true, the flag ProfileFragment
    // reads under that key.
    fun resetToProfile() {
        val args = Bundle()
        args.putBoolean(ProfileFragment.DISABLED_BACK, true)
        (activity as MainActivity).navigator.navigate(Destination.TABS_TO_PROFILE, args)
    }
}
