/*
 * Shows one chat's message list with a header, an input field and a send button, and keeps them in
 * step with two view models. onViewCreated injects dependencies first, because every later step
 * reads the injected view models, repository or adapter. It then reads the chat id, subscribes to
 * the loading, message and new-message streams, and wires up the views. Sending goes through
 * ChatViewModel, whose callback pushes the sent item into the adapter and triggers a reload.
 * ChatsViewModel supplies the header title and avatar letter and reports which chats received new
 * messages.
 */
package by.telvolin.business.tracker.ui.chat

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import by.telvolin.business.tracker.ui.chats.ChatsViewModel
import by.telvolin.business.tracker.ui.util.AvatarGenerator
import by.telvolin.business.tracker.ui.util.hideView
import by.telvolin.business.tracker.ui.util.scaleViewUp

import com.google.android.material.textfield.TextInputEditText

import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

class ChatFragment : Fragment() {

    @Inject
    lateinit var credentialsRepository: CredentialsRepository

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private lateinit var viewModel: ChatViewModel
    private lateinit var chatsViewModel: ChatsViewModel
    private lateinit var adapter: ChatAdapter
    /**
     * Holds the same value given to viewModel.chatId; it is null only when the fragment has no
     * arguments.
     */
    var chatId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        injectDependencies()
        resolveChatId()
        setupSubscriptions()
        setupAdapter()
        setupRecyclerView()
        setupChatHeader()
        setupListeners()

        // The send button starts disabled; the text watcher enables it once the input holds text.
        requireView().findViewById<ImageButton>(R.id.sendButton).isEnabled = false
    }

    override fun onStart() {
        super.onStart()
        // The first refresh runs 200 ms after start on a Timer thread and then moves to the UI
        // thread; if the fragment has no activity by then, the refresh is skipped. Every onStart
        // creates a new Timer.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    viewModel.refresh()
                }
            }
        }, 200)
    }

    private fun injectDependencies() {
        Application.appComponent?.inject(this)

        // Both view models are scoped to this fragment, so they live as long as it does.
        viewModel = ViewModelProvider(this, factory).get(ChatViewModel::class.java)
        chatsViewModel = ViewModelProvider(this, factory).get(ChatsViewModel::class.java)
    }

    private fun setupListeners() {
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener {
            (activity as MainActivity).navigator.back()
        }
        requireView().findViewById<ImageButton>(R.id.sendButton).setOnClickListener {
            // The callback runs only after sending. The input is cleared right away, without
            // waiting for it.
            viewModel.sendMessage {
                adapter.push(it)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
                viewModel.refresh()
            }
            viewModel.message = ""
            // Setting the text to null fires afterTextChanged with empty text, which disables and
            // hides the send button again.
            requireView().findViewById<TextInputEditText>(R.id.input).text = null
        }
        requireView().findViewById<TextInputEditText>(R.id.input).addTextChangedListener(
            object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing
            }

            override fun afterTextChanged(s: Editable?) {
                // Only non-empty text is copied into viewModel.message.
                if (s != null && s.isNotEmpty()) {
                    viewModel.message = s.toString()
                    requireView().findViewById<ImageButton>(R.id.sendButton).scaleViewUp()
                    requireView().findViewById<ImageButton>(R.id.sendButton).isEnabled = true
                } else {
                    requireView().findViewById<ImageButton>(R.id.sendButton).isEnabled = false
                    requireView().findViewById<ImageButton>(R.id.sendButton).hideView()
                }
            }
        })
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun setupAdapter() {
        adapter = ChatAdapter(requireContext(), credentialsRepository.getToken())
    }

    private fun resolveChatId() {
        // Bundle.getInt returns 0 when arguments exist but have no chatId key.
        viewModel.chatId = arguments?.getInt("chatId")
        chatId = arguments?.getInt("chatId")
    }

    private fun clearChatId() {
        viewModel.chatId = null
    }

    private fun setupSubscriptions() {
        viewModel.isLoading().observe(
            viewLifecycleOwner,
            Observer {
                updateProgressBarVisibility(it)
                updateEmptyViewVisibility(it)
                updateChatVisibility(it)
            })
        viewModel.messages.observe(viewLifecycleOwner, Observer {
            // Each emission replaces the whole list and redraws every row.
            adapter.data = it
            adapter.notifyDataSetChanged()
        })
        chatsViewModel.newMessageChatsId.observe(viewLifecycleOwner, Observer {
            // Refreshes only when this chat's id is among the chats flagged as having new
            // messages.
            if (it.contains(viewModel.chatId)) {
                viewModel.refresh()
            }
        })
    }

    private fun updateProgressBarVisibility(isLoading: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
            if (isLoading) View.VISIBLE else View.GONE
    }

    private fun updateEmptyViewVisibility(isLoading: Boolean) {
        // The empty view and the list are complementary. While loading, the list shows and the
        // empty text hides; after loading, an empty chat shows the text instead of the list.
        requireView().findViewById<TextView>(R.id.empty).visibility =
            if (!isLoading && isChatEmpty()) View.VISIBLE else View.GONE
    }

    private fun updateChatVisibility(isLoading: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
            if (!isLoading && isChatEmpty()) View.GONE else View.VISIBLE
    }

    private fun isChatEmpty(): Boolean {
        // Fewer than two messages counts as empty. For example, size 1 gives true, and a null list
        // is treated as size 0.
        return (viewModel.messages.value?.size ?: 0) < 2
    }

    private fun setupChatHeader() {
        // The title comes from the already loaded chats list. If that list is not loaded yet, or
        // no chat matches, the title is set to null.
        requireView().findViewById<TextView>(R.id.title).text =
            chatsViewModel.chats.value?.firstOrNull { it.id == viewModel.chatId }?.title
        // The avatar is drawn from the first character of the matching chat's title, in the accent
        // colour. It falls back to gray when the fragment has no context.
        requireView().findViewById<ConstraintLayout>(R.id.header).findViewById<ImageView>(R.id.profilePicture).setImageBitmap(
            AvatarGenerator().update(
                chatsViewModel.chats.value?.firstOrNull { it.id == arguments?.getInt("chatId") }?.title?.first(),
                context?.resources?.getColor(R.color.colorAccent) ?: Color.GRAY
            ).bitmap
        )
    }
}
