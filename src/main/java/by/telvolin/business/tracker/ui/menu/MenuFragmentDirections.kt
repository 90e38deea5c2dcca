/*
 * Provides factory methods that produce navigation directions from the menu screen to four
 * destinations: settings, info, support and profile.
 */
package by.telvolin.business.tracker.ui.menu

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import by.telvolin.business.tracker.R

/**
 * The private constructor leaves only the companion functions for callers; each returns a new
 * ActionOnlyNavDirections carrying an action id and no arguments.
 */
class MenuFragmentDirections private constructor() {
    companion object {
        fun actionNavigationMenuToNavigationSettings(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_menu_to_navigation_settings)

        fun actionNavigationMenuToNavigationInfo(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_menu_to_navigation_info)

        fun actionNavigationMenuToNavigationSupport(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_menu_to_navigation_support)

        fun actionNavigationMenuToNavigationProfile(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_menu_to_navigation_profile)
    }
}
