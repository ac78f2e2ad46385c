/*
 * Builds a message row with an expanding EditText, then the emoji and send buttons. init must run
 * once the view is attached to a tree with a lifecycle owner. It takes the ChatMessagesRepository
 * from the DI scope, sends the typed text on each send click and reacts to the result, and keeps
 * the input's hint on the viewer's username. Focus changes and emoji clicks are passed to plain
 * callbacks from the enclosing page.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.provide
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import kotlinx.coroutines.launch

/** The chat input: the message (hinted with the viewer's name), send, and the emoji button. */
internal class ChatInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()
    val input = EditText(context)
    val sendButton = ImageView(context)
    val emojiButton = ImageView(context)
    var uiState = ChatInputUiState()
        private set

    init {
        sendButton.setImageResource(R.drawable.fw_livestream_player__ic_send)
        emojiButton.setImageResource(R.drawable.fw_livestream_player__ic_emoji)
        // Zero width with weight 1 lets the input take all the space left after the two buttons.
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(emojiButton)
        addView(sendButton)
    }

    fun init(onMessageSent: () -> Unit) {
        // Throws when called before the view is attached, since there is then no lifecycle owner.
        val owner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        val chat = provide<ChatMessagesRepository>()
        sendButton.setOnClickListener {
            // The send runs in the owner's lifecycle scope, so it is cancelled if that lifecycle
            // is destroyed.
            owner.lifecycleScope.launch {
                when (chat.sendChatMessage(input.text.toString())) {
                    // Only success clears the text and calls onMessageSent; on failure the text is
                    // kept. With the replay repository, blank text gives the empty-message toast
                    // and any other text gives the send-error toast.
                    SendChatMessageResult.Success.INSTANCE -> {
                        input.text.clear()
                        onMessageSent()
                    }
                    SendChatMessageResult.Failed.EmptyChatMessageError.INSTANCE ->
                        Toast.makeText(context, R.string.fw_livestream_player__empty_message_error, Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(context, R.string.fw_livestream_player__send_error, Toast.LENGTH_SHORT).show()
                }
            }
        }
        owner.lifecycleScope.launch {
            // The hint follows the latest username for as long as the lifecycle scope is active.
            provide<UsernameRepository>().usernameStateFlow.collect { name ->
                uiState = uiState.copy(username = name)
                input.hint = name
            }
        }
    }

    /** Clears the message's focus and asks the input method to hide the keyboard for its window. */
    fun clearInputFocus() {
        input.clearFocus()
        // The window token tells the input method whose keyboard to hide; flag 0 adds no
        // conditions.
        context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(input.windowToken, 0)
    }

    fun setOnFocusChangeListener(listener: (Boolean) -> Unit) = input.setOnFocusChangeListener { _, hasFocus -> listener(hasFocus) }

    fun setOnEmojiClickListener(listener: () -> Unit) = emojiButton.setOnClickListener { listener() }
}
