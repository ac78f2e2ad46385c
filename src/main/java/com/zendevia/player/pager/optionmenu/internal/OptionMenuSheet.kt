/*
 * A dialog that lists subtitle choices: an off row followed by one row for each language passed
 * in. newInstance stores the languages and the current language in the arguments. onCreateView
 * rebuilds items from them and attaches an adapter that reads items. A tap on a row reports the
 * choice to the parent pager fragment and closes the dialog.
 */
package com.zendevia.player.pager.optionmenu.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerFragmentOptionMenuSheetBinding
import com.zendevia.player.pager.databinding.FwPlayerPagerSubtitleSelectionItemBinding

/** The player's more menu: the subtitle languages of the video (and off); a choice goes to the pager. */
internal class OptionMenuSheet : DialogFragment() {
    /**
     * Assigned in onCreateView before the adapter is attached; reading it earlier throws.
     */
    lateinit var items: List<OptionMenuSelectionItem>
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FwPlayerPagerFragmentOptionMenuSheetBinding.inflate(inflater, container, false)
        val args = requireArguments()
        val current = args.getString(ARG_CURRENT)
        // The off row has an empty language and is enabled when no language is current. Each
        // language row is enabled when it equals the current one: languages en and fr with current
        // fr give off, en, fr, with only fr enabled.
        items = listOf(OptionMenuSelectionItem(MoreOptionsType.SUBTITLES, "", isEnabled = current == null, isDefault = true)) +
            args.getStringArrayList(ARG_LANGUAGES).orEmpty().map {
                OptionMenuSelectionItem(MoreOptionsType.SUBTITLE_LANGUAGE, it, isEnabled = it == current)
            }
        binding.tvCaption.setText(R.string.fw_player_pager__subtitles)
        binding.btnBack.setOnClickListener { dismiss() }
        binding.moreOptionsContainer.menuRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.moreOptionsContainer.menuRecyclerView.adapter = Adapter()
        return binding.root
    }

    private fun onSelected(item: OptionMenuSelectionItem) {
        (parentFragment as? PlayerPagerFragment)?.onSubtitleLanguageSelected(item.language.takeIf { item.type == MoreOptionsType.SUBTITLE_LANGUAGE })
        dismiss()
    }

    private inner class Holder(val binding: FwPlayerPagerSubtitleSelectionItemBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(FwPlayerPagerSubtitleSelectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // An empty language is shown as the localized off label; isSelected marks the current
            // choice.
            holder.binding.tvSubtitleSelectionTitle.text = item.language.ifEmpty { getString(R.string.fw_player_pager__subtitles_off) }
            holder.binding.tvSubtitleSelectionTitle.isSelected = item.isEnabled
            holder.binding.tvSubtitleSelectionTitle.setOnClickListener { onSelected(item) }
        }
    }

    companion object {
        const val TAG = "OptionMenuSheet"
        private const val ARG_LANGUAGES = "LANGUAGES"
        private const val ARG_CURRENT = "CURRENT"

        /**
         * The list is copied into an ArrayList so the bundle can hold it and getStringArrayList
         * can read it back; a null current means subtitles are off.
         */
        fun newInstance(languages: List<String>, current: String?) =
            OptionMenuSheet().apply { arguments = bundleOf(ARG_LANGUAGES to ArrayList(languages), ARG_CURRENT to current) }
    }
}
