/*
 * Shows how many viewers the live stream has. Call init once the view is attached: it binds DI and
 * asks the events repository to observe the count inside the owner's lifecycle scope. On success
 * it renders each count from the flow as visible; on failure it renders one hidden state. render
 * keeps uiState in step with what is shown.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation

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
import com.zendevia.player.pager.livestreamplayer.internal.channel.LivestreamEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ObserveViewerCountResult
import kotlinx.coroutines.launch

/** The number of viewers of the live stream, hidden when it cannot be had. */
internal class ViewerCountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()
    var uiState = ViewerCountUiState()
        private set

    fun init() {
        val owner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        val events = provide<LivestreamEventsRepository>()
        owner.lifecycleScope.launch {
            // On success the coroutine stays in collect until the flow ends or the scope is
            // cancelled. On failure nothing more is rendered.
            when (val result = events.observeViewerCount()) {
                is ObserveViewerCountResult.Success -> result.viewerCountFlow.collect { render(ViewerCountUiState(true, it)) }
                is ObserveViewerCountResult.Failed -> render(ViewerCountUiState(isViewerCountVisible = false))
            }
        }
    }

    private fun render(state: ViewerCountUiState) {
        uiState = state
        // The text is written even when the view is hidden, so a failed state still puts the
        // default count's text behind GONE.
        text = state.viewerCount.toString()
        visibility = if (state.isViewerCountVisible) View.VISIBLE else View.GONE
    }
}
