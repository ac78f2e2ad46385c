package com.zendevia.player.common.widget.caption

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zendevia.player.common.R

/** The title bar's subtitles on/off toggle; the page hands the tap to the shared view model. */
class SubtitleToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var isChecked = false
        private set

    fun init(isChecked: Boolean) = onSubtitleChanged(isChecked)

    fun onSubtitleChanged(isChecked: Boolean) {
        this.isChecked = isChecked
        setImageResource(if (isChecked) R.drawable.fw_player_common__ic_subtitle_on else R.drawable.fw_player_common__ic_subtitle_off)
    }
}
