/*
 * Gets a ViewModel of the reified type scoped to the fragment or activity, built by the given
 * factory only when that scope has none yet.
 */
package by.telvolin.business.tracker.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified T : ViewModel> Fragment.injectViewModel(factory: ViewModelProvider.Factory): T =
    ViewModelProvider(this, factory).get(T::class.java)

inline fun <reified T : ViewModel> AppCompatActivity.injectViewModel(factory: ViewModelProvider.Factory): T =
    ViewModelProvider(this, factory).get(T::class.java)
