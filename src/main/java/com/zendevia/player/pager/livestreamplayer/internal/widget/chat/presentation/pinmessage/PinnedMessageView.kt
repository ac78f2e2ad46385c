/*
 * Shows the chat's pinned message and switches it between expanded and collapsed. Call init once
 * the view is attached: it finds the view-tree lifecycle owner, binds the DI scope to the view and
 * collects the repository's pin flow in that owner's scope. Both pin updates and taps go through
 * render, which stores the new uiState and copies it onto the text view.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.provide
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import kotlinx.coroutines.launch

/** The chat's pinned message; a tap expands or collapses it. */
internal class PinnedMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()
    /**
     * Starts unpinned, so the state is defined before init runs; only render replaces it.
     */
    var uiState: UiState = UiState.unpinned()
        private set

    fun init() {
        // Throws while the view is not in a tree that has a lifecycle owner, so init must run
        // after attachment.
        val owner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        val repository = provide<ChatMessagesRepository>()
        // A tap with no pinned message does nothing; otherwise it flips the current expanded flag.
        setOnClickListener { uiState.message?.let { render(if (uiState.isExpanded) UiAction.Collapse else UiAction.Expand, it) } }
        owner.lifecycleScope.launch {
            // A newly pinned message always arrives collapsed, even if the previous one was
            // expanded.
            repository.pinMessageFlow.collect { pin ->
                if (pin is PinMessage.Pinned) render(UiAction.Collapse, pin.message) else render(UiState.unpinned())
            }
        }
    }

    private fun render(action: UiAction, message: String) =
        render(if (action == UiAction.Expand) UiState.expanded(true, message) else UiState.collapsed(true, message))

    private fun render(state: UiState) {
        uiState = state
        text = state.message
        maxLines = state.textViewState.maxLines
        ellipsize = state.textViewState.ellipsize
        visibility = if (state.isMessageVisible) View.VISIBLE else View.GONE
    }
}
