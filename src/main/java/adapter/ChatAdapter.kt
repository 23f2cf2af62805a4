/*
 * Shows chat rows in a RecyclerView, diffing each submitted list against the last one by row id
 * and then by content. Each row's Chat.type picks one of three layouts, the holder keeps the
 * binding that layout created, and binding pushes the chat into the sender and received layouts
 * only. Clicks go through one listener set by the screen and look the item up at click time, so
 * the chat passed is the one now at the row's position.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ChatProgressRowBinding
import app.ui.binding.ChatReceiverBinding
import app.ui.binding.ChatSenderBinding
import model.Chat

/**
 * The chat list, oldest first. A question is a sent row, an answer or greeting a received row,
 * and a loading row (type -1) the progress row. Item ids are the rows' database ids.
 */
class ChatAdapter : ListAdapter<Chat, ChatAdapter.ChatViewHolder>(DIFF) {

    /**
     * Null until setOnMessageClickListener runs; clicks before that do nothing.
     */
    private var messageClickListener: ((Chat?, View) -> Unit)? = null

    /** Called with the chat and the row view when a message row (not the loading row) is clicked. */
    fun setOnMessageClickListener(listener: (Chat?, View) -> Unit) {
        messageClickListener = listener
    }

    /**
     * A null or unknown type falls to the received layout, so a row whose type is null draws as an
     * answer.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position).type) {
        Chat.TYPE_QUESTION -> VIEW_SENDER
        Chat.TYPE_LOADING -> VIEW_PROGRESS
        else -> VIEW_RECEIVER
    }

    override fun getItemId(position: Int): Long = getItem(position).id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The layout chosen here must follow the same mapping as getItemViewType, because
        // onBindViewHolder tells rows apart by their binding class.
        val binding: ViewDataBinding = when (viewType) {
            VIEW_SENDER -> ChatSenderBinding.inflate(inflater, parent, false)
            VIEW_PROGRESS -> ChatProgressRowBinding.inflate(inflater, parent, false)
            else -> ChatReceiverBinding.inflate(inflater, parent, false)
        }
        val holder = ChatViewHolder(binding)
        // The click listener is attached once per holder rather than on every bind, and progress
        // rows get none, so they stay unclickable.
        if (viewType != VIEW_PROGRESS) {
            binding.root.setOnClickListener { view ->
                // The holder's current position, which may differ from the one it was bound at.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    messageClickListener?.invoke(getItem(position), view)
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = getItem(position)
        // A progress row matches neither branch and gets no chat.
        when (val binding = holder.binding) {
            is ChatSenderBinding -> binding.setChat(chat)
            is ChatReceiverBinding -> binding.setChat(chat)
        }
        // Bind now, so a recycled row never shows its previous message for a frame.
        holder.binding.executePendingBindings()
    }

    class ChatViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val VIEW_SENDER = 0
        const val VIEW_RECEIVER = 1
        const val VIEW_PROGRESS = 2

        /**
         * Rows are matched by id; if any of the four compared fields differs for the same id, the
         * row is rebound in place rather than removed and inserted.
         */
        val DIFF = object : DiffUtil.ItemCallback<Chat>() {
            override fun areItemsTheSame(oldItem: Chat, newItem: Chat): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Chat, newItem: Chat): Boolean =
                oldItem.message == newItem.message && oldItem.type == newItem.type &&
                    oldItem.time == newItem.time && oldItem.questionId == newItem.questionId
        }
    }
}
