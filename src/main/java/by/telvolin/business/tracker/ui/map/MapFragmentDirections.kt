/*
 * Supplies the argument-free navigation action from the map screen to the history screen, as
 * NavDirections.
 */
package by.telvolin.business.tracker.ui.map

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import by.telvolin.business.tracker.R

class MapFragmentDirections private constructor() {
  companion object {
    fun actionNavigationMapToNavigationHistory(): NavDirections   =
        ActionOnlyNavDirections(R.id.action_navigation_map_to_navigation_history)
  }
}
