/*
 * Fragment adapter for the pager whose list is diffed by an AsyncListDiffer; submitList passes a
 * new list on and runs its callback once that list is current. Item ids come from the hash of each
 * element's elementId, and containsItem checks the same ids, so a fragment is kept while its
 * element stays in the list. createFragment builds a video, pre-video ad or livestream page, each
 * given the parent scope id, and a blank Fragment for any other kind of element.
 */
package com.zendevia.player.pager.internal.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.AsyncListDiffer
import com.zendevia.ads.player.ima.ImaVideoPlayerFragment
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.player.common.widget.OrientationAwareFragmentStateAdapter
import com.zendevia.player.pager.livestreamplayer.LivestreamFragment
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2

/** The pager's pages: one fragment per element, chosen by the element's kind. */
internal class PlayerPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val parentScopeId: String,
) : OrientationAwareFragmentStateAdapter(fragmentManager, lifecycle) {
    private val differ = AsyncListDiffer(this, PagerDiffUtil())

    val items: List<FeedElement> get() = differ.currentList

    fun submitList(list: List<FeedElement>, onCommitted: () -> Unit = {}) = differ.submitList(list, onCommitted)

    override fun getItemCount() = differ.currentList.size

    /**
     * Equal elementIds give equal ids across lists, so a page keeps its fragment when the list is
     * replaced.
     */
    override fun getItemId(position: Int) = differ.currentList[position].elementId.hashCode().toLong()

    override fun containsItem(itemId: Long) = differ.currentList.any { it.elementId.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment = when (val element = differ.currentList[position]) {
        is Video -> VideoPlayerFragmentV2.newInstance(element.id, parentScopeId)
        is BeforeVideoAd -> beforeVideoAdPage(element)
        is Livestream -> livestreamPage(element)
        else -> Fragment()
    }

    private fun beforeVideoAdPage(element: BeforeVideoAd): Fragment = ImaVideoPlayerFragment.newInstance(element.elementId, parentScopeId)

    private fun livestreamPage(element: Livestream): Fragment = LivestreamFragment.newInstance(element.elementId, parentScopeId)
}
