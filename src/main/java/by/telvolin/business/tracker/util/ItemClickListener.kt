package by.telvolin.business.tracker.util

import android.view.View

/**
 * Reports a click on a list row with the row's view, its item and its adapter position.
 */
interface ItemClickListener<T> {
    /**
     * Generic in T, so each adapter hands over its own item type without a cast.
     */
    fun onItemClick(view: View, item: T, position: Int)
}
