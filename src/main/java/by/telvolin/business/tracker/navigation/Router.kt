/*
 * Turns each Destination into a NavController call and decides, per destination, whether the new
 * screen is pushed onto the back stack or replaces everything under the graph root. Both policies
 * start from push(), which sets the slide animations, and resetStack() adds a pop-up to
 * R.id.mobile_navigation on top of it. navigate() only picks the options, navigateTo() runs the
 * call with the destination's id and the caller's bundle, and back() pops the controller's stack.
 */
package by.telvolin.business.tracker.navigation

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import by.telvolin.business.tracker.R

class Router(private val navController: NavController) : Navigator {

    private var fragmentManager: FragmentManager? = null

    /**
     * Navigate to [Destination]
     */
    override fun navigate(destination: Destination, bundle: Bundle?) {
        // Each Destination constant has its own branch here, and that branch sets its stack
        // policy, so a constant added to the enum needs a branch as well.
        when (destination) {
            // The resetStack branches leave nothing from before on the stack; for example, after
            // LOGIN_TO_TABS the login screen cannot be reached with back().
            Destination.ANY_TO_INITIAL ->
                navigateTo(destination.id, bundle, resetStack())
            Destination.INITIAL_TO_TABS ->
                navigateTo(destination.id, bundle, resetStack())
            Destination.INITIAL_TO_LOGIN ->
                navigateTo(destination.id, bundle, resetStack())
            // The push branches keep the previous screen, so back() returns to it; for example,
            // after CHATS_TO_CHAT it pops back to the chat list.
            Destination.LOGIN_TO_PHONE ->
                navigateTo(destination.id, bundle, push().build())
            Destination.LOGIN_TO_TABS->
                navigateTo(destination.id, bundle, resetStack())
            Destination.LOGIN_TO_PROFILE->
                navigateTo(destination.id, bundle, resetStack())
            Destination.CHATS_TO_CHAT ->
                navigateTo(destination.id, bundle, push().build())
            Destination.MAP_TO_HISTORY ->
                navigateTo(destination.id, bundle, push().build())
            Destination.HISTORY_TO_MAP ->
                navigateTo(destination.id, bundle, push().build())
            Destination.TABS_TO_PROFILE ->
                navigateTo(destination.id, bundle, resetStack())
            Destination.TABS_TO_PERMISSIONS ->
                navigateTo(destination.id, bundle, resetStack())
            Destination.PERMISSIONS_TO_TABS ->
                navigateTo(destination.id, bundle, resetStack())
            Destination.PROFILE_TO_TABS ->
                navigateTo(destination.id, bundle, resetStack())
            Destination.MENU_TO_SETTINGS ->
                navigateTo(destination.id, bundle, push().build())
            // Reaches the same R.id.navigation_profile as LOGIN_TO_PROFILE and TABS_TO_PROFILE,
            // but it pushes where those reset the stack.
            Destination.MENU_TO_PROFILE ->
                navigateTo(destination.id, bundle, push().build())
            Destination.MENU_TO_INFO ->
                navigateTo(destination.id, bundle, push().build())
            Destination.MENU_TO_SUPPORT ->
                navigateTo(destination.id, bundle, push().build())
        }
    }

    /**
     * Back to the previous screen
     */
    override fun back() {
        // popBackStack returns false when there is nothing to pop, and that result is ignored
        // here.
        navController.popBackStack()
    }

    /**
     * Navigate to the [destinationId] fragment and apply custom [navOptions]
     */
    private fun navigateTo(
        destinationId: Int,
        bundle: Bundle? = null,
        navOptions: NavOptions
    ) {
        // The id is resolved against the controller's current graph; NavController throws
        // IllegalArgumentException for an id it cannot reach from the current destination.
        navController.navigate(destinationId, bundle, navOptions)
    }

    /**
     * Find current fragment in FragmentManager hierarchy
     */
    private fun getCurrentFragment(): Fragment? {
        val navHostFragment = fragmentManager?.primaryNavigationFragment as? NavHostFragment
        return navHostFragment?.childFragmentManager?.primaryNavigationFragment
    }

    /**
     * Remove all previous fragments from the backstack after the navigation
     */
    private fun resetStack(): NavOptions {
        // popUpTo the graph root with inclusive false pops every destination above the graph
        // before the new one is added, so the new screen is left alone on the stack.
        return push()
            .setPopUpTo(R.id.mobile_navigation, false)
            .build()
    }

    /**
     * Navigate and push the fragment to the backstack
     */
    private fun push(): NavOptions.Builder {
        // Returns the unbuilt builder so resetStack can add popUpTo to it; enter and exit animate
        // the forward move, and popEnter and popExit animate the reverse when this entry is popped
        // later.
        return NavOptions.Builder()
            .setEnterAnim(R.anim.slide_in_right)
            .setExitAnim(R.anim.slide_out_left)
            .setPopEnterAnim(R.anim.slide_in_left)
            .setPopExitAnim(R.anim.slide_out_right)
    }
}
