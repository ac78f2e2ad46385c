/*
 * Pages one question fragment per trivia giveaway question inside a ViewPager2. The question list
 * lives in an `AsyncListDiffer`: `setQuestions` submits a new list, and the differ computes
 * changes and pushes them into this adapter. Item ids pack the question id hash together with its
 * displayMode hash, so a mode change yields a new item id, while `containsItem` matches on the id
 * part alone.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zendevia.common.Interaction

internal class TriviaGiveawayAdapter(
    private val scopeId: String,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(
    fragmentManager, lifecycle
) {
    /**
     * `getItemCount`, `createFragment` and `getItemId` all read `currentList`, which changes only
     * when the differ commits a submitted list.
     */
    private val asyncDiffer = AsyncListDiffer(this, TriviaGiveawayDiffUtil())

    override fun getItemCount(): Int {
        return asyncDiffer.currentList.size
    }

    override fun createFragment(position: Int): TriviaGiveawayQuestionFragment {
        return TriviaGiveawayQuestionFragment.newInstance(
            scopeId,
            asyncDiffer.currentList[position]
        )
    }

    // The id hash occupies the upper 32 bits, as containsItem expects
    override fun getItemId(position: Int): Long {
        val questionItem = asyncDiffer.currentList[position]
        // The mask stops a negative displayMode hash from sign-extending into the id bits. For
        // example, a hash of -1 widens to 0xFFFFFFFFFFFFFFFF, and the mask reduces it to
        // 0x00000000FFFFFFFF.
        return (questionItem.id.hashCode().toLong() shl 32) or (questionItem.displayMode.hashCode().toLong() and 0xFFFFFFFFL)
    }

    /**
     * Only the upper 32 bits are compared, so a saved fragment counts as present while any
     * question shares that id hash, whatever its displayMode.
     */
    override fun containsItem(itemId: Long): Boolean =
        asyncDiffer.currentList.any { (itemId shr 32).toInt() == it.id.hashCode() }

    fun setQuestions(
        questions: List<Interaction.TriviaGiveaway.TriviaGiveawayQuestion>,
        onSetQuestionsCallback: Runnable? = null,
    ) {
        // The callback runs after the new list has been committed to `currentList`.
        asyncDiffer.submitList(questions, onSetQuestionsCallback)
    }
}
