/*
 * Binds a newest-first chat list to a RecyclerView, where index 0 is a reserved footer slot, index
 * 1 is the newest message and higher indices are older. getItemViewType compares each message with
 * its neighbours to choose between plain and tail bubbles for incoming and outgoing messages, and
 * it gives date separators their own view type. onCreateViewHolder turns each view type into a
 * layout and holder, and onBindViewHolder fills in the text, time, delivery status or avatar. push
 * keeps this order by inserting at index 1.
 */
package by.telvolin.business.tracker.ui.chat

import android.content.Context
import android.text.Html
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Message
import by.telvolin.business.tracker.model.MessageStatus
import by.telvolin.business.tracker.model.MessageType
import by.telvolin.business.tracker.ui.util.AvatarGenerator
import by.telvolin.business.tracker.ui.util.AvatarHelper
import by.telvolin.business.tracker.ui.util.BaseRecyclerAdapter
import by.telvolin.business.tracker.util.formatTo
import by.telvolin.business.tracker.util.toDate
import by.telvolin.business.tracker.util.toZonedDateTime

import com.bumptech.glide.Glide

import java.util.ArrayList

/**
 * The context supplies strings, colours and drawables, and the token is used only by AvatarHelper
 * when it loads an employee's avatar.
 */
class ChatAdapter(private var context: Context, private val token: String?) :
    BaseRecyclerAdapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * FOOTER is returned only for position 0, and the other values each choose a bubble or
         * date layout.
         */
        private const val FOOTER = -1
        private const val INCOMING = 0
        private const val INCOMING_TAIL = 1
        private const val OUTGOING = 2
        private const val OUTGOING_TAIL = 3
        private const val DATE = 4
    }

    /**
     * Slot 0 must hold some element, because push inserts at index 1 and bind never reads the
     * footer slot's message.
     */
    var data = ArrayList<Message>()

    fun clear() {
        // The list is replaced without any notify call, and push needs the new list to have its
        // slot 0 filled again before it is called.
        data = ArrayList()
    }

    fun push(message: Message) {
        // add(1, ...) throws IndexOutOfBoundsException while the list is empty, so push relies on
        // the footer slot being present.
        data.add(1, message)
        // This is notified before the insert so that the old newest message is rebound and its
        // view type recomputed after the new one shifts it to position 2.
        notifyItemChanged(1)
        notifyItemInserted(1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An unknown view type falls back to the footer layout, and the second when below then
        // gives it a MessageViewHolder.
        val layoutId = when (viewType) {
            FOOTER -> R.layout.item_chat_footer
            INCOMING -> R.layout.item_chat_incoming_bubble
            INCOMING_TAIL -> R.layout.item_chat_incoming_tail_bubble
            OUTGOING -> R.layout.item_chat_outgoing_bubble
            OUTGOING_TAIL -> R.layout.item_chat_outgoing_tail_bubble
            DATE -> R.layout.item_chat_date
            else -> R.layout.item_chat_footer
        }

        return when (viewType) {
            FOOTER -> FooterViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            )
            DATE -> DateViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            )
            else -> MessageViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            )
        }
    }

    /**
     * Example: for data [slot, out A, out B, in C, in D, date], A gets OUTGOING_TAIL, B gets
     * OUTGOING, C gets INCOMING_TAIL, D gets INCOMING and the date item gets DATE.
     */
    override fun getItemViewType(position: Int): Int {
        // The first item is always the footer
        if (position == 0) return FOOTER

        val current = data[position]

        if (current.isDateMessage) return DATE

        var previous: Message? = null
        // Positions past either end leave previous or next null, which the checks below treat as
        // "no neighbour".
        try {
            previous = data[position - 1]
        } catch (e: IndexOutOfBoundsException) {
        }

        var next: Message? = null
        try {
            next = data[position + 1]
        } catch (e: IndexOutOfBoundsException) {
        }

        // For the newest message (position 1) the footer is previous; an outgoing one always gets
        // OUTGOING_TAIL, whether the next item is a date, any message or nothing.
        if (position == 1 && current.type == MessageType.OUTGOING) return OUTGOING_TAIL

        // A single message with a date on both sides always gets a tail bubble, and a message of
        // any type other than INCOMING gets the outgoing tail.
        if (previous?.isDateMessage == true && next?.isDateMessage == true) when (current.type) {
            MessageType.INCOMING -> return INCOMING_TAIL
            else -> return OUTGOING_TAIL
        }

        // Previous is the newer neighbour, so only an outgoing message whose newer neighbour is
        // also outgoing gets the plain bubble, and every other case gets the tail.
        return if (current.type == MessageType.OUTGOING) {
            when {
                previous?.type == MessageType.OUTGOING -> {
                    OUTGOING
                }
                previous?.type == MessageType.INCOMING && next?.type == MessageType.INCOMING -> {
                    OUTGOING_TAIL
                }
                previous?.type == MessageType.INCOMING -> {
                    OUTGOING_TAIL
                }
                else -> OUTGOING_TAIL
            }
        } else {
            // The same rule applies to incoming runs, so only the newest message of each run of
            // incoming messages keeps the tail.
            return if (current.type == MessageType.INCOMING) {
                if (previous?.type == MessageType.INCOMING) {
                    INCOMING
                } else {
                    INCOMING_TAIL
                }
            } else {
                // A message type that is neither incoming nor outgoing is drawn as an incoming
                // tail bubble.
                INCOMING_TAIL
            }
        }
    }

    /**
     * The count includes the footer slot, so a list with only slot 0 shows just the hidden footer.
     */
    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.itemViewType == FOOTER) {
            (holder as FooterViewHolder).container.visibility = View.GONE
            return
        }

        if (holder.itemViewType == DATE) {
            (holder as DateViewHolder).date.text = DateUtils.getRelativeTimeSpanString(
                data[position].sendDate.toDate().time,
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS
            )
            return
        }

        val message = data[position]
        // The client's name is used when a client is set, and otherwise the employee's name is
        // used, which may be null.
        val name = (if (message.client != null) message.client?.name else message.employee?.name)
        (holder as MessageViewHolder).text.text =
            Html.fromHtml(context.getString(R.string.message_template, name, message.message))
        // Only the hour and minute of the send time are shown.
        holder.time.text = message.sendDate.toZonedDateTime().formatTo("HH:mm")

        if (message.type == MessageType.OUTGOING) {
            holder.status.visibility = View.VISIBLE
            holder.status.setImageDrawable(
                when (message.status) {
                    // SENT shows a single check, and any other status shows the double check.
                    MessageStatus.SENT -> context.getDrawable(R.drawable.ic_done)
                    else -> context.getDrawable(R.drawable.ic_done_all)
                }
            )
        } else {
            holder.status.visibility = View.GONE
            // A recycled holder may still show or load the avatar of its previous message.
            Glide.with(holder.avatar).clear(holder.avatar)
            holder.avatar.setImageDrawable(null)

            // An employee with an avatar is loaded through AvatarHelper, one with only a name gets
            // a generated letter bitmap, and one with neither makes onBindViewHolder return, which
            // also skips the client branch below.
            message.employee?.let {
                holder.avatar.visibility = View.VISIBLE
                if (!it.avatar.isNullOrEmpty())
                    AvatarHelper(
                        holder.avatar,
                        context.resources.getColor(R.color.colorAccent),
                        token
                    ).update(
                        it
                    )
                else
                    if (!it.name.isNullOrEmpty())
                        holder.avatar.setImageBitmap(
                            AvatarGenerator().update(
                                it.name!!.first(),
                                context.resources.getColor(R.color.colorAccent)
                            ).bitmap
                        )
                    else return
            }

            // When a client is also set, its generated letter avatar replaces any employee avatar
            // drawn above.
            message.client?.let {
                holder.avatar.visibility = View.VISIBLE
                holder.avatar.setImageBitmap(
                    AvatarGenerator().update(
                        it.name.first(),
                        context.resources.getColor(R.color.colorAccent)
                    ).bitmap
                )
            }
        }
    }

    /**
     * All four bubble layouts must contain these five ids, because a null findViewById result
     * fails the assignment to these non-null fields.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.container)
        val text: TextView = itemView.findViewById(R.id.text)
        val time: TextView = itemView.findViewById(R.id.time)
        val status: ImageView = itemView.findViewById(R.id.status)
        val avatar: ImageView = itemView.findViewById(R.id.avatar)
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.container)
    }

    /**
     * The date layout needs both a container and a date id for the same reason.
     */
    class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.container)
        val date: TextView = itemView.findViewById(R.id.date)
    }
}
