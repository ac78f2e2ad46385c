package com.zendevia.player.common.widget.poll.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.Interaction
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollOptionBinding
import java.util.Locale

/** A list of a poll's options, each row an option with its text and (when shown) its share of the votes. */
abstract class BasePollAdapter<T : Any> : RecyclerView.Adapter<BasePollAdapter.Holder>() {
    class Holder(val binding: FwPlayerCommonItemPollOptionBinding) : RecyclerView.ViewHolder(binding.root)

    protected var poll: Interaction.Poll? = null
    val options: List<Interaction.Poll.PollOption> get() = poll?.options.orEmpty()

    fun submit(poll: Interaction.Poll) {
        this.poll = poll
        notifyDataSetChanged()
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(FwPlayerCommonItemPollOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    protected fun bindRow(holder: Holder, option: Interaction.Poll.PollOption, showTally: Boolean) {
        // Before the poll ends its total is not given: the options' tallies add up to it.
        val total = poll?.total?.takeIf { it > 0 } ?: options.sumOf { it.tally }
        holder.binding.text.text = option.text
        holder.binding.option.isSelected = option.isSelected
        holder.binding.tally.isVisible = showTally
        holder.binding.tally.text = String.format(Locale.getDefault(), "%d%%", if (total == 0) 0 else Math.round(option.tally * 100f / total))
    }
}

/** The options to vote on; once one is chosen the shares show and no other vote is taken. */
class PollOptionAdapterV2(private val onOptionClicked: (Interaction.Poll.PollOption) -> Unit) : BasePollAdapter<Interaction.Poll.PollOption>() {
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        val answered = options.any { it.isSelected }
        bindRow(holder, option, showTally = answered)
        holder.binding.option.setOnClickListener { if (!answered) onOptionClicked(option) }
    }
}

/** The tally of an ended poll. */
class PollResultAdapterV2 : BasePollAdapter<Interaction.Poll.PollOption>() {
    override fun onBindViewHolder(holder: Holder, position: Int) {
        bindRow(holder, options[position], showTally = true)
        holder.binding.option.setOnClickListener(null)
    }
}
