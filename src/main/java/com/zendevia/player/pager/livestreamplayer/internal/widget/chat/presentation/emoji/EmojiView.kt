/*
 * Shows a horizontal strip of fixed emoji. Tapping one asks the view model to send it as a chat
 * message, hides the strip and runs an optional callback. The view is both the RecyclerView and
 * the host of its adapter. `init` must be called once the view is in a tree with a LifecycleOwner:
 * it binds DI to the view lifecycle, stores the callback and starts collecting view model actions
 * to show a toast. The view model is created lazily on first access, and `onScopeUnBinding`
 * destroys it only after `init` has run.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemChatEmojiBinding
import kotlinx.coroutines.launch

internal class EmojiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs),
    ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()

    // The view model is resolved through the DI factory and stored in the nearest ViewModelStoreOwner,
    // keyed by this view's scope id.
    private val viewModel: EmojiViewModel by lazy {
        val key = createKey("", EmojiViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        // `requireNotNull` throws IllegalArgumentException here. This happens on the first access
        // of `viewModel`, which comes from the collector started in `init` or from the first tap.
        val viewModelStoreOwner = requireNotNull(view.findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }
        ViewModelProvider(viewModelStoreOwner, factory)[key.getViewModelKey(scope.scopeId), EmojiViewModel::class.java]
    }

    private val emojiAdapter = Adapter()
    private val emojiList = listOf(
        EmojiItem("❤️"),
        EmojiItem("👏"),
        EmojiItem("😍"),
        EmojiItem("👋"),
        EmojiItem("🎉️")
    )

    /**
     * Set only at the end of `init`. It keeps `onScopeUnBinding` from reading `viewModel` and
     * forcing its lazy creation when `init` never ran.
     */
    private var isInitialized = false

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = emojiAdapter
        // The five items are submitted once, at construction. Nothing else in the view calls
        // `submitList`.
        emojiAdapter.submitList(emojiList)
    }

    fun init(onEmojiSent: (() -> Unit)? = null) {
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException(
            "Cannot find LifecycleOwner"
        )
        bindDiToViewLifecycle()
        // Holders capture the callback when `onCreateViewHolder` creates them. Holders made before
        // this line keep the previous value, which is null.
        emojiAdapter.onEmojiSent = onEmojiSent

        // The collector lives as long as the owner's `lifecycleScope`. Each further call to `init`
        // starts one more collector, so every emitted action then shows one toast per collector.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { action ->
                when (action) {
                    EmojiViewModel.Action.ShowEmptyMessageError -> {
                        Toast.makeText(context, R.string.fw_livestream_player__empty_message_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        isInitialized = true
    }

    override fun onScopeUnBinding() {
        if (isInitialized) {
            viewModel.destroy()
        }
    }

    data class EmojiItem(val emoji: String)

    inner class Adapter : RecyclerView.Adapter<Adapter.EmojiViewHolder>() {
        private val items = mutableListOf<EmojiItem>()
        var onEmojiSent: (() -> Unit)? = null

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
            return EmojiViewHolder(
                FwLivestreamPlayerItemChatEmojiBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                onEmojiSent
            )
        }

        @SuppressLint("NotifyDataSetChanged")
        fun submitList(items: List<EmojiItem>) {
            this.items.clear()
            this.items.addAll(items)
            // Redraws every row. For this fixed list, that means all five items.
            notifyDataSetChanged()
        }

        inner class EmojiViewHolder(
            private val binding: FwLivestreamPlayerItemChatEmojiBinding,
            private val onEmojiSent: (() -> Unit)? = null
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: EmojiItem) {
                binding.tvEmoji.text = item.emoji

                // Sending runs asynchronously in the view model, so the whole strip is hidden
                // before the result is known. The callback runs after hiding. The strip stays gone
                // until other code makes it visible again.
                binding.tvEmoji.setOnClickListener {
                    viewModel.onSendClicked(item.emoji)
                    this@EmojiView.visibility = View.GONE
                    onEmojiSent?.invoke()
                }
            }
        }
    }
}
