/*
 * Supplies the argument-free navigation action from the phone login screen to the password login
 * screen, as NavDirections.
 */
package by.telvolin.business.tracker.ui.login.phone

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import by.telvolin.business.tracker.R

class PhoneFragmentDirections private constructor() {
  companion object {
    fun actionNavigationLoginPhoneToNavigationLoginPassword(): NavDirections   =
        ActionOnlyNavDirections(R.id.action_navigation_login_phone_to_navigation_login_password)
  }
}
