/*
 * Builds the argument-free NavDirections for the initial-to-login action; the private constructor
 * leaves the companion function as the only entry.
 */
package by.telvolin.business.tracker.ui.initial

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import by.telvolin.business.tracker.R

class InitialFragmentDirections private constructor() {
  companion object {
    fun actionNavigationInitialToNavigationLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_initial_to_navigation_login)
  }
}
