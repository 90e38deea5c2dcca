/*
 * Shows a list of selectable tracks, one row each, with the track id as title, its date as
 * subtitle and a remove button. Click handlers are attached once per row in onCreateViewHolder. At
 * tap time they find the row's current position through recycler and read that index of data, so
 * data must match what the list shows. A row tap flips the item's selection and notifies
 * itemClickListener. The remove button only notifies removeClickListener; taking the item out of
 * the list is done by remove(id).
 */
package by.telvolin.business.tracker.ui.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Selectable
import by.telvolin.business.tracker.model.TrackInfo
import by.telvolin.business.tracker.ui.util.BaseRecyclerAdapter
import by.telvolin.business.tracker.util.ItemClickListener
import java.text.SimpleDateFormat
import java.util.Date

class HistoryItemAdapter(private var context: Context):BaseRecyclerAdapter<HistoryItemAdapter.ViewHolder>() {
    var itemClickListener: ItemClickListener<Selectable<TrackInfo>>? = null
    var removeClickListener: ItemClickListener<Selectable<TrackInfo>>? = null

    /**
     * The setter keeps the given list itself and redraws every row, so remove and row taps later
     * change that same list.
     */
    var data: ArrayList<Selectable<TrackInfo>> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Finds the first item whose track id matches; if none does, indexOfFirst returns -1 and
     * nothing changes. Only the removed row is announced, so the rows after it shift up.
     */
    fun remove(id: Long) {
        val position = data.indexOfFirst { it.data.id == id }
        if (position >= 0 && position < data.size) {
            data.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Scrolls to the first selected item; does nothing when none is selected or recycler is null.
     */
    fun scrollToSelected() {
        val position = data.indexOfFirst { it.isSelected }
        if (position >= 0) {
            recycler?.scrollToPosition(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history_list, parent, false)
        // This listener is handed to the holder, which sets it on the remove button; it resolves
        // the row through the inflated row view, not the button.
        val viewHolder = ViewHolder(view, object : View.OnClickListener {
            override fun onClick(v: View?) {
                recycler?.getChildViewHolder(view)?.let {
                    val position = it.adapterPosition
                    // A row that is being removed has no position any more and reports nothing.
                    if (position == RecyclerView.NO_POSITION) return@let
                    removeClickListener?.onItemClick(view, data[position], position)
                }
            }
        })
        view.setOnClickListener {
            recycler?.getChildViewHolder(it)?.let { viewHolder ->
                val position = viewHolder.adapterPosition
                // The same holds for a tap on a row that is being removed.
                if (position == RecyclerView.NO_POSITION) return@let
                // Selection is flipped in data, so a later bind shows the same state as the view
                // set here.
                data[position].isSelected = !data[position].isSelected
                view.isSelected = data[position].isSelected
                itemClickListener?.onItemClick(view, data[position], position)
            }
        }
        return viewHolder
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    class ViewHolder(itemView: View, removeListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder builds its own formatter once and reuses it for every bind of that row.
         */
        private val formatter = SimpleDateFormat("dd MMMM yyyy, HH:mm")
        private val title = itemView.findViewById(R.id.title) as TextView
        private val subtitle = itemView.findViewById(R.id.subtitle) as TextView
        private val remove = itemView.findViewById(R.id.remove_button) as ImageButton

        init {
            remove.setOnClickListener(removeListener)
        }

        fun bind(selectableTrack: Selectable<TrackInfo>) {
            itemView.isSelected = selectableTrack.isSelected
            title.text = selectableTrack.data.id.toString()
            // track date is stored in seconds
            subtitle.text = formatter.format(Date(selectableTrack.data.date * 1000));
        }
    }
}
