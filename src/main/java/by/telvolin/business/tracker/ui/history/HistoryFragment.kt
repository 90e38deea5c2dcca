/*
 * Shows the list of recorded tracks and lets the user select them, open one selected track on the
 * map, or delete tracks after a confirmation dialog. onViewCreated gets the view model, builds the
 * adapter and list, and wires the buttons. Refresh handling and the LiveData observers are
 * attached 250 ms later on the UI thread. The view model's selected list decides which buttons are
 * visible, and rows leave the adapter only after the view model reports that they were removed.
 */
package by.telvolin.business.tracker.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.Selectable
import by.telvolin.business.tracker.model.TrackInfo
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.ui.util.hideView
import by.telvolin.business.tracker.ui.util.scaleViewUp
import by.telvolin.business.tracker.util.ItemClickListener
import kotlinx.android.synthetic.main.fragment_history.view.*
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject

class HistoryFragment : Fragment() {

    /**
     * Set by injectDependencies and needed there before the view model can be obtained.
     */
    @Inject lateinit var factory: ViewModelProvider.Factory

    lateinit var viewModel: HistoryViewModel
    lateinit var adapter: HistoryItemAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupAdapter, which reads the row click handler from viewModel.
        injectDependencies()
        setupAdapter()
        setupRecyclerView()
        setupListeners()

        // Refresh layout and subscriptions are set up on the UI thread after a short delay, unless
        // the view they were scheduled for is gone by then
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (this@HistoryFragment.view !== view) return@runOnUiThread
                    setupRefreshLayout()
                    setupSubscriptions()
                }
            }

        }, 250)
    }

    override fun onStart() {
        super.onStart()
        // Sets the buttons from the current selection right away, because on a first start the
        // selected observer is not attached until 250 ms after onViewCreated.
        updateHistoryButtonsVisibility(viewModel.selected.value)
        // The 450 ms delay puts the scroll after the 250 ms subscription setup in onViewCreated.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    adapter.scrollToSelected()
                }
            }

        }, 450)
    }

    internal fun setupSubscriptions() {
        viewModel.history.observe(viewLifecycleOwner, Observer { it ->
            adapter.data = it
        })
        viewModel.refreshing.observe(viewLifecycleOwner, Observer {
            // A null value counts as not refreshing.
            requireView().refreshLayout.isRefreshing = it == true
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            (requireActivity() as MainActivity).showError(it) {
                viewModel.error.postValue(Error("", ""))
            }
        })
        viewModel.selected.observe(viewLifecycleOwner, Observer {
            updateHistoryButtonsVisibility(it)
        })
    }


    private fun setupListeners() {
        requireView().show_history.setOnClickListener {
            // The button is visible only with exactly one selection, so only the first element's
            // id is used. Navigation waits for the callback from getTrackDetails.
            if(!viewModel.selected.value.isNullOrEmpty()) {
                val id = viewModel.selected.value?.first()?.data?.id
                viewModel.getTrackDetails(id) {
                    (requireActivity() as MainActivity).navigator.navigate(Destination.HISTORY_TO_MAP)
                }
            }
        }

        requireView().back.setOnClickListener {
            (requireActivity() as MainActivity).navigator.back()
        }

        requireView().remove_button.setOnClickListener {
            // With nothing selected, the tap is ignored and no dialog appears.
            if (viewModel.selected.value.isNullOrEmpty()) return@setOnClickListener
            AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.removing_alert_title))
                .setMessage(getString(R.string.are_you_sure_to_remove_selected))
                .setPositiveButton(getString(R.string.remove)) { _, _ ->
                    viewModel.removeAllSelected { removed ->
                        for (id in removed) {
                            // Only ids that removeAllSelected reports are dropped from the list.
                            // Any other selected rows stay shown.
                            adapter.remove(id)
                        }
                    }
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .show()
        }
    }

    private fun setupAdapter() {
        adapter = HistoryItemAdapter(requireContext())
        // Row clicks go straight to the view model's handler, so viewModel must already exist
        // here.
        adapter.itemClickListener = viewModel.onItemClick
        adapter.removeClickListener = object : ItemClickListener<Selectable<TrackInfo>> {
            override fun onItemClick(view: View, track: Selectable<TrackInfo>, position: Int) {
                AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                    .setTitle(getString(R.string.removing_alert_title))
                    .setMessage(getString(R.string.are_you_sure_to_remove_item, track.data.id.toString()))
                    .setPositiveButton(getString(R.string.remove)) { _, _ ->
                        viewModel.remove(track.data) {
                            // The row is removed only once viewModel.remove invokes its callback.
                            adapter.remove(track.data.id)
                        }
                    }
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show()
            }
        }
    }

    internal fun setupRefreshLayout() {
        // A pull asks the view model to reload. The spinner is switched off through the refreshing
        // observer, not here.
        requireView().refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorAccent))
        requireView().refreshLayout.setOnRefreshListener { viewModel.refresh() }
    }

    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes while the fragment lives.
        viewModel = ViewModelProvider(this, factory)[HistoryViewModel::class.java]
    }

    private fun setupRecyclerView() {
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView.adapter = adapter
    }

    private fun updateHistoryButtonsVisibility(selected: ArrayList<Selectable<TrackInfo>>?) {
        // For example, one selected track shows both buttons, two show only the remove button, and
        // null or an empty list hides both.
        if(selected?.size == 1) {
            requireView().show_history.scaleViewUp()
        }
        else {
            requireView().show_history.hideView()
        }

        if (selected.isNullOrEmpty()) {
            requireView().remove_button.hideView()
        } else {
            requireView().remove_button.scaleViewUp()
        }
    }
}
