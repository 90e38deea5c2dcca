/*
 * A view model with no state or logic, created through injection.
 */
package by.telvolin.business.tracker.ui.menu

import androidx.lifecycle.ViewModel

import javax.inject.Inject

class MenuViewModel
@Inject constructor() : ViewModel()
