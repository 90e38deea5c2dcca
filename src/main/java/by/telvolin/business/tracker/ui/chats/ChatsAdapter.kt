package by.telvolin.business.tracker.ui.chats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Chat
import by.telvolin.business.tracker.ui.util.AvatarGenerator
import by.telvolin.business.tracker.ui.util.BaseRecyclerAdapter
import by.telvolin.business.tracker.util.ItemClickListener

/**
 * Shows each chat with its title, last message and unread count; the click handler resolves the
 * row position when the click happens.
 */
class ChatsAdapter(private var context: Context) : BaseRecyclerAdapter<ChatsAdapter.ViewHolder>() {
    /**
     * Optional; with no listener set, clicks are ignored.
     */
    var itemClickListener: ItemClickListener<Chat>? = null

    /**
     * Assigning a new list redraws every row.
     */
    var data: List<Chat> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chat, parent, false)
        view.setOnClickListener {
            // While recycler is null the click is dropped.
            recycler?.getChildViewHolder(it)?.let { viewHolder ->
                val position = viewHolder.adapterPosition
                // A row whose position is not known yet, right after the list was replaced,
                // reports nothing.
                if (position != RecyclerView.NO_POSITION) {
                    // data is read at click time, so the row maps into the current list, not the
                    // one it was bound with.
                    itemClickListener?.onItemClick(view, data[position], position)
                }
            }
        }
        // The accent colour is resolved once per holder and reused for every avatar it binds.
        return ViewHolder(view, context.resources.getColor(R.color.colorAccent))
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    class ViewHolder(itemView: View, private val color: Int) : RecyclerView.ViewHolder(itemView) {
        private val avatar = itemView.findViewById(R.id.avatar) as ImageView
        private val title = itemView.findViewById(R.id.title) as TextView
        private val message = itemView.findViewById(R.id.message) as TextView
        private val counter = itemView.findViewById(R.id.counter) as TextView

        fun bind(chat: Chat) {
            // A new generator per row, since each generator draws into one reused bitmap.
            avatar.setImageBitmap(AvatarGenerator().update(chat.title.firstOrNull(), color).bitmap)
            title.text = chat.title
            // A chat without a last message shows an empty line, not stale text from a recycled
            // row.
            message.text = chat.lastMessage?.message ?: ""
            counter.text = chat.newMessageCounter.toString()
            counter.visibility = if (chat.newMessageCounter > 0) View.VISIBLE else View.GONE
        }
    }
}
