/*
 * Hosts four tab screens in a ViewPager2 with swiping disabled, so the bottom navigation bar is
 * the only way to change pages. onViewCreated first builds the pager and the bar listener, then
 * selects the start item, which goes through that listener to move the pager. After that it opens
 * the permissions destination if PermissionsChecker reports not granted. Every onStart asks the
 * activity to bind and start its location request service, and public methods let other code
 * switch tabs or set the chats badge.
 */
package by.telvolin.business.tracker.ui.tab

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.tracker.PermissionsChecker
import by.telvolin.business.tracker.ui.chats.ChatsFragment
import by.telvolin.business.tracker.ui.map.MapFragment
import by.telvolin.business.tracker.ui.menu.MenuFragment
import by.telvolin.business.tracker.ui.tracker.TrackerFragment

import com.google.android.material.bottomnavigation.BottomNavigationView

class TabFragment : Fragment() {

  private val permissionChecker = PermissionsChecker()
  private lateinit var adapter: ViewPagerAdapter

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_tab, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupViewPager()
    setupInitialScreen()
    // This runs after the initial tab is chosen, so the tab screen is set up underneath before
    // navigation leaves it.
    if (!permissionChecker.isGranted(requireActivity())) {
      (requireActivity() as MainActivity).navigator.navigate(Destination.TABS_TO_PERMISSIONS)
    }
  }

  override fun onStart() {
    super.onStart()
    (requireActivity() as MainActivity).bindAndStartLocationRequestService()
  }

  /**
   * A number of zero or below hides the badge but still stores the value. A detached fragment has
   * no context, so the badge falls back to gray.
   */
  fun setBadge(number: Int) {
    val badge = view!!.findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(R.id.navigation_chats)
    val ctx = this.context
    badge.backgroundColor = if (ctx != null) ContextCompat.getColor(ctx, R.color.colorAccent) else  Color.GRAY
    badge.number = number
    badge.isVisible = number > 0
  }

  fun openTrackerTab() {
    view!!.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_tracker
    // Setting selectedItemId already moves the pager through the selection listener. If the item
    // was already selected, only the empty reselect listener runs, so this explicit call keeps the
    // pager in step.
    view!!.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
  }

  fun openMapTab() {
    view!!.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_map
    view!!.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(0, false)
  }

  private fun setupViewPager() {
    adapter = ViewPagerAdapter(this)
    view!!.findViewById<ViewPager2>(R.id.view_pager).adapter = adapter
    // A limit of 4 covers every page, so tab fragments are kept rather than recreated on each
    // switch.
    view!!.findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = 4
    view!!.findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled = false
    view!!.findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener(
        object : BottomNavigationView.OnNavigationItemSelectedListener {
          override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val index: Int
            // This must match the order in ViewPagerAdapter.createFragment: tracker 1, chats 2,
            // menu 3. Any other item, including the map, goes to page 0.
            index = when (item.itemId) {
              R.id.navigation_tracker -> 1
              R.id.navigation_chats -> 2
              R.id.navigation_menu -> 3
              else -> 0
            }
            view!!.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(index, false)
            return true
          }
        })
    // Reselecting the current tab does nothing
    view!!.findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemReselectedListener { }
  }

  private fun setupInitialScreen() {
    // initialTabIndex uses the same 0 to 3 order as the pager. Any other value falls back to id 0
    // instead of a tab item.
    view!!.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = when ((requireActivity() as MainActivity).initialTabIndex) {
      0 -> R.id.navigation_map
      1 -> R.id.navigation_tracker
      2 -> R.id.navigation_chats
      3 -> R.id.navigation_menu
      else -> 0
    }
  }

  private class ViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * This count must agree with the branches in createFragment and with both index mappings
     * above. Any position outside 0 to 3 throws.
     */
    override fun getItemCount() = 4

    override fun createFragment(position: Int): Fragment {
      return when (position) {
        0 -> MapFragment()
        1 -> TrackerFragment()
        2 -> ChatsFragment()
        3 -> MenuFragment()
        else -> throw IllegalArgumentException()
      }
    }
  }
}
