/*
 * Shows the chat list with pull-to-refresh, an empty-state label and an unread badge.
 * onViewCreated fetches the view model and builds the list, then observes three values. chats
 * feeds the adapter, the empty label and the parent tab's badge. refreshing drives the spinner.
 * error opens MainActivity's error display. A silent load starts at once, and each resume loads
 * again with the spinner. Tapping a row navigates to the chat screen.
 */
package by.telvolin.business.tracker.ui.chats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Chat
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.ui.tab.TabFragment
import by.telvolin.business.tracker.util.ItemClickListener
import javax.inject.Inject

/**
 * Page 2 of TabFragment's pager, so TabFragment is its parent fragment and carries the badge.
 */
class ChatsFragment : Fragment() {

    /**
     * Filled by Application.appComponent in injectDependencies, and it must be set before
     * ViewModelProvider reads it on the next line there.
     */
    @Inject lateinit var factory: ViewModelProvider.Factory

    /**
     * Assigned in onViewCreated, which runs before onResume, so the refresh in onResume finds it
     * set.
     */
    lateinit var viewModel: ChatsViewModel
    lateinit var adapter: ChatsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, since every step below uses the view model.
        injectDependencies()
        setupAdapter()
        setupRecyclerView()
        setupRefreshLayout()
        setupSubscriptions()
        // The pager creates this page while another tab is shown, so a silent load here gives the
        // badge its count before the chats tab is opened.
        viewModel.refresh(false)
    }

    override fun onResume() {
        super.onResume()
        // The pager resumes only the selected page, so this runs on opening the tab and on coming
        // back from a chat.
        viewModel.refresh()
    }

    private fun setupSubscriptions() {
        // Observers are tied to the view's lifecycle, so they stop when the view is destroyed, and
        // a recreated view registers fresh ones without doubling up.
        viewModel.chats.observe(viewLifecycleOwner, Observer {
            adapter.data = it
            requireView().findViewById<TextView>(R.id.empty).visibility =
                if (it.isEmpty()) View.VISIBLE else View.GONE
            (parentFragment as TabFragment).setBadge(it.sumOf { chat -> chat.newMessageCounter })
        })
        viewModel.refreshing.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = it
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            (requireActivity() as MainActivity).showError(it) {
                // postValue hands the replacement to the main thread later, so it is applied only
                // after the dismiss callback has returned.
                viewModel.error.postValue(Error("", ""))
            }
        })
    }

    private fun setupAdapter() {
        adapter = ChatsAdapter(requireContext())
        adapter.itemClickListener = object : ItemClickListener<Chat> {
            override fun onItemClick(view: View, item: Chat, position: Int) {
                val args = Bundle()
                args.putInt("chatId", item.id)
                (requireActivity() as MainActivity).navigator.navigate(Destination.CHATS_TO_CHAT, args)
            }
        }
    }

    private fun setupRefreshLayout() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorAccent))
        // A swipe passes true so the spinner shows during the load, unlike the silent first load.
        refreshLayout.setOnRefreshListener { viewModel.refresh(true) }
    }

    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        viewModel = ViewModelProvider(this, factory)[ChatsViewModel::class.java]
    }

    private fun setupRecyclerView() {
        // Without a layout manager the RecyclerView lays out no rows, so it is set before the
        // adapter.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
