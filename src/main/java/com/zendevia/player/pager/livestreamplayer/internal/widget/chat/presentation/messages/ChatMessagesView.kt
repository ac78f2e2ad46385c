/*
 * Lists the chat as plain "username: text" rows in a RecyclerView fed by the scope's
 * ChatMessagesRepository. After init, each new list from the repository is diffed against the one
 * shown. Once the diff is applied, the view scrolls to the last row. Both click setters install
 * the view's single click listener, so only the one set last is called.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.provide
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import kotlinx.coroutines.launch

/** The chat of the livestream (live or replayed): its messages, the newest at the end. */
internal class ChatMessagesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()

    interface ChatMessagesClickListener { fun onChatMessagesClick() }
    interface ChatMessageUiStateChangeListener { fun onExpandedStateChanged(isExpanded: Boolean) }

    private var stateChangeListener: ChatMessageUiStateChangeListener? = null
    private val messages = object : ListAdapter<ChatMessage, ViewHolder>(object : DiffUtil.ItemCallback<ChatMessage>() {
        // Rows are matched by id, so a message whose content changes is rebound in place rather
        // than added again.
        override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage) = oldItem == newItem
    }) {
        // Each row is a bare TextView with no layout params of its own.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : ViewHolder(TextView(parent.context)) {}
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder.itemView as TextView).text = getItem(position).let { "${it.username}: ${it.messageText}" }
        }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = messages
    }

    /** Shows the scope's chat (the ChatMessagesRepository of the live or replay page). */
    fun init() {
        // Throws when called before the view is attached, since there is then no lifecycle owner.
        val owner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        val repository = provide<ChatMessagesRepository>()
        owner.lifecycleScope.launch {
            // The scroll waits for the submit callback, so the new last row exists by then; an
            // empty list clears the chat without scrolling.
            repository.chatMessagesFlow.collect { list -> messages.submitList(list) { if (list.isNotEmpty()) scrollToPosition(list.size - 1) } }
        }
    }

    /**
     * This is the list the adapter last applied; it can lag a just-submitted list until that diff
     * finishes.
     */
    val shownMessages: List<ChatMessage> get() = messages.currentList

    fun setOnChatMessagesClickListener(listener: ChatMessagesClickListener) = setOnClickListener { listener.onChatMessagesClick() }

    fun setOnChatMessageStateChangeListener(listener: ChatMessageUiStateChangeListener) {
        stateChangeListener = listener
        // Replaces any listener set through setOnChatMessagesClickListener, and each click reports
        // expanded as true.
        setOnClickListener { listener.onExpandedStateChanged(true) }
    }

    fun collapseView() {
        // Only the listener is told; the view itself does not change here.
        stateChangeListener?.onExpandedStateChanged(false)
    }
}
