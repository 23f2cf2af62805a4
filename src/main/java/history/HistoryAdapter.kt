/*
 * Shows ChatHistoryItem rows through RowHistoryBinding, in either a RecyclerView or a ViewPager2,
 * using ListAdapter, which diffs each new list off the main thread. Rows match by id and are
 * redrawn only when their question, answer or time changes. A view holder is made once per created
 * row, and its click handlers read the holder's current position at tap time, so they stay correct
 * after inserts and removals without rebinding. Card taps and delete taps go to two separate
 * listeners, which receive the adapter position rather than the item; an unset listener makes the
 * tap do nothing.
 */
package history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RowHistoryBinding
import listeners.HistoryItemClickListener

/**
 * The saved Ask history over row_history, newest first. Item ids are the rows' database ids.
 *
 * @param isPage true for the home screen's ViewPager2: each row fills the page and has no delete
 * icon. false for the history list: rows wrap their content and show the delete icon.
 */
class HistoryAdapter(private val isPage: Boolean = true) :
    ListAdapter<ChatHistoryItem, HistoryAdapter.HistoryViewHolder>(DIFF) {

    private var itemClickListener: HistoryItemClickListener? = null
    private var itemDeleteListener: HistoryItemClickListener? = null

    fun setOnItemClickListener(listener: HistoryItemClickListener) {
        itemClickListener = listener
    }

    fun setOnItemDeleteListener(listener: HistoryItemClickListener) {
        itemDeleteListener = listener
    }

    /** The item at position, or null when position is outside the current list. */
    public override fun getItem(position: Int): ChatHistoryItem? =
        if (position in 0 until itemCount) super.getItem(position) else null

    /**
     * Uses the row's database id, so an item keeps its id when rows above it are added or removed.
     * A position outside the list makes the !! throw.
     */
    override fun getItemId(position: Int): Long = getItem(position)!!.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = RowHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // ViewPager2 throws unless every page is match_parent in both directions; in the list each
        // row is only as tall as its texts.
        binding.root.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (isPage) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.ivDelete.visibility = if (isPage) View.GONE else View.VISIBLE
        val holder = HistoryViewHolder(binding)
        binding.cvItem.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // NO_POSITION is reported for a row that is being removed or whose position is not yet
            // known after a data change, and such a tap is dropped.
            if (position != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(position)
        }
        binding.ivDelete.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) itemDeleteListener?.onItemClick(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // setItem only records the item. executePendingBindings on the next line is what writes it
        // into the views.
        holder.binding.setItem(getItem(position))
        // Bind now, so a recycled row never shows its previous item for a frame.
        holder.binding.executePendingBindings()
    }

    class HistoryViewHolder(val binding: RowHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ChatHistoryItem>() {
            // The same id means the same database row, so DiffUtil can move or update the row
            // instead of removing it and adding it again.
            override fun areItemsTheSame(oldItem: ChatHistoryItem, newItem: ChatHistoryItem): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: ChatHistoryItem, newItem: ChatHistoryItem): Boolean =
                oldItem.question == newItem.question && oldItem.answer == newItem.answer &&
                    oldItem.time == newItem.time
        }
    }
}
