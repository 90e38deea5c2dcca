/*
 * Lists points with their date and address, and passes a tapped point with its position to
 * itemClickListener. Binding reuses one Date and one formatter owned by the adapter. Each bind
 * overwrites the Date's time and formats it at once, so no value carries over between rows.
 */
package by.telvolin.business.tracker.ui.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.ui.util.BaseRecyclerAdapter
import by.telvolin.business.tracker.util.ItemClickListener
import java.text.SimpleDateFormat
import java.util.Date

class HistoryMapAdapter: BaseRecyclerAdapter<HistoryMapAdapter.ViewHolder>() {
    var itemClickListener: ItemClickListener<Point>? = null
    /**
     * locationDate is assigned straight to Date.time, so it is read as milliseconds since the
     * epoch.
     */
    private val locationDate = Date()
    private val formatter = SimpleDateFormat("dd MMMM yyyy, HH:mm")

    /**
     * Assigning a new list redraws every row.
     */
    var data: List<Point> = listOf()
        set(value) {
            field = value
            // ToDo: use DiffUtil
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.history_list_item, parent, false)
        view.setOnClickListener {
            // The position is read at tap time, so it indexes the list as it is then.
            recycler?.getChildViewHolder(it)?.let { viewHolder ->
                val position = viewHolder.adapterPosition
                itemClickListener?.onItemClick(it, data[position], position)
            }
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val locationData = data[position]
        locationDate.time = locationData.locationDate
        holder.locationDate.text = formatter.format(locationDate)
        holder.description.text = locationData.address
        // The label is fixed text but is set again on each bind.
        holder.locationDateLabel.text = "Дата местоположения: "
    }

    override fun getItemCount() = data.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val locationDateLabel: TextView = itemView.findViewById(R.id.location_date_label)
        val locationDate: TextView = itemView.findViewById(R.id.location_date)
        val description: TextView = itemView.findViewById(R.id.location_description)
    }
}
