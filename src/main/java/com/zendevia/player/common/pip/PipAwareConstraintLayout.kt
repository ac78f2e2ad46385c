package com.zendevia.player.common.pip

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/** The page's root container; it keeps the embed instance it belongs to for picture-in-picture. */
class PipAwareConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    var embedInstanceId: String? = null
        private set

    fun init(embedInstanceId: String?) {
        this.embedInstanceId = embedInstanceId
    }
}
