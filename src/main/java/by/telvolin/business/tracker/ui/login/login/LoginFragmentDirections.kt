/*
 * Supplies argument-free navigation directions that carry only an action id, built through
 * companion factory methods because the private constructor blocks instantiation.
 */
package by.telvolin.business.tracker.ui.login.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import by.telvolin.business.tracker.R

class LoginFragmentDirections private constructor() {
  companion object {
    fun actionNavigationLoginNewPasswordToNavigationTab(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_login_new_password_to_navigation_tab)

    fun actionNavigationInitialToNavigationLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_initial_to_navigation_login)
  }
}
