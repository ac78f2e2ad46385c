/*
 * Shows a list of poll options in a RecyclerView. `setData` swaps in a fresh list together with
 * the tally mode and the vote total, then redraws every row. Each row shows the option text and
 * its selected state. In tally mode a row also shows its share of `total` as a percentage and
 * widens in proportion to that share. A row click sends its position to `onItemClicked`, but only
 * while no option in the current list is selected.
 */
package com.zendevia.player.common.widget.poll.presentation

import android.animation.LayoutTransition
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollOptionBinding
import java.util.Locale

internal class PollOptionAdapter(
    private val onItemClicked: (Int) -> Unit
) : RecyclerView.Adapter<PollOptionAdapter.PollOptionViewHolder>() {
    private val items = mutableListOf<PollOptionUiState>()

    private var isTally = false
    private var total = 0

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        holder.bind(
            items[position],
            isTally,
            total
        ) {
            // only one option can be chosen
            if (items.any { it.isSelected }) {
                return@bind
            }
            // The selection check runs when the row is clicked, not when it is bound, so the
            // latest list decides. The index passed on is the one captured when the row was bound.
            onItemClicked.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        val binding = FwPlayerCommonItemPollOptionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PollOptionViewHolder(binding)
    }

    /**
     * The incoming list is copied into the adapter's own list. Every row is redrawn because no
     * diff is computed.
     */
    fun setData(data: List<PollOptionUiState>, isTally: Boolean, total: Int) {
        this.items.clear()
        this.items.addAll(data)
        this.isTally = isTally
        this.total = total
        notifyDataSetChanged()
    }

    internal class PollOptionViewHolder(
        private val binding: FwPlayerCommonItemPollOptionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private fun updateTallyPercentage(tallyText: TextView, tally: Int, total: Int) {
            val text = if (total != 0) {
                // For example, a tally of 1 out of a total of 3 gives 33.33, which is rounded to
                // "33%".
                String.format(Locale.getDefault(), "%.0f%%", tally.toFloat() / total * 100)
            } else {
                // A zero total would divide by zero, so it shows "0%" instead.
                String.format(Locale.getDefault(), "%d%%", 0)
            }

            tallyText.text = text
        }

        private fun updateTallyWidth(option: ViewGroup, container: ViewGroup, tally: Int, total: Int) {
            val maxWidth = container.measuredWidth
            if (maxWidth == 0) {
                // container is not measured yet
                option.post {
                    updateTallyWidth(option, container, tally, total)
                }

                return
            }

            // enable auto transition for options width change
            option.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

            // This is half of the container width after subtracting the option's left and right
            // margins.
            val maxTallyWidth = (maxWidth - ((option.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) -
                ((option.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)) / 2
            // For example, a width of 600 with no margins gives 300. A tally of 1 out of 3 adds
            // 100 in integer math, so the width is 400. The width ranges from half to the full
            // space, and a zero total gives full.
            val tallyValue = if (total != 0) (maxTallyWidth * tally / total) else maxTallyWidth
            option.layoutParams.width = maxTallyWidth + tallyValue
            option.requestLayout()
        }

        fun bind(
            item: PollOptionUiState,
            isTally: Boolean,
            total: Int,
            onClicked: () -> Unit
        ) {
            binding.text.text = item.text
            binding.option.isSelected = item.isSelected

            if (isTally) {
                binding.tally.isVisible = true
                updateTallyPercentage(binding.tally, item.tally, total)
                updateTallyWidth(binding.option, binding.container, item.tally, total)
            } else {
                binding.tally.isVisible = false
                // Rows are recycled, so this resets any width left over from tally mode.
                binding.option.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            binding.container.setOnClickListener { onClicked.invoke() }
        }
    }
}
