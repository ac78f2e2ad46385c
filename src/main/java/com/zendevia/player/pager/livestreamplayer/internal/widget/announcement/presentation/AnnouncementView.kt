/*
 * Shows one announcement line and hides itself when there is nothing to say. init must run after
 * the view is attached, since it needs the view tree's lifecycle owner and binds DI to it. With a
 * player, it renders the livestream's stored announcement once. Without one, it follows the
 * channel's announcement flow for as long as the owner's scope lives. Each render updates uiState,
 * the text and the visibility together.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.feed.Livestream
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.provide
import com.zendevia.player.pager.livestreamplayer.internal.channel.LivestreamEventsRepository
import com.zendevia.player.player.Player
import kotlinx.coroutines.launch

/** The livestream's announcement: live, as the channel sends it; in a replay (given its player), the livestream's own. */
internal class AnnouncementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()
    var uiState = AnnouncementUiState()
        private set

    fun init(player: Player? = null) {
        val owner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        // The player only selects the replay path; it is not otherwise used here.
        if (player != null) return render(provide<Livestream>().announcement)
        owner.lifecycleScope.launch { provide<LivestreamEventsRepository>().announcementFlow.collect(::render) }
    }

    private fun render(announcement: String?) {
        // Null or blank text hides the view; for example, "  " gives isVisible false while the
        // text is still set.
        uiState = AnnouncementUiState(isVisible = !announcement.isNullOrBlank(), text = announcement)
        text = uiState.text
        visibility = if (uiState.isVisible) View.VISIBLE else View.GONE
    }
}
