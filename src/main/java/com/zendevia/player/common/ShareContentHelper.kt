/*
 * Shares plain text through a system chooser: share builds an ACTION_SEND intent from a
 * ShareContentModel and starts the chooser from the held Activity, with title heading the chooser,
 * desc as subject and content as body.
 */
package com.zendevia.player.common

import android.app.Activity
import android.content.Intent

/**
 * @see Intent.ACTION_SEND
 */
internal class ShareContentHelper(private val activity: Activity) {

    /**
     * Opens a chooser to share the model's content as plain text.
     */
    fun share(shareContentModel: ShareContentModel) {
        val share = Intent(Intent.ACTION_SEND).apply {
            type = SHARE_TYPE_PLAIN_TEXT
            // The flag is set on the inner share intent, not on the chooser, so it applies to the
            // target the user picks.
            addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            putExtra(Intent.EXTRA_SUBJECT, shareContentModel.desc)
            putExtra(Intent.EXTRA_TEXT, shareContentModel.content)
        }
        activity.startActivity(Intent.createChooser(share, shareContentModel.title))
    }

    companion object {
        private const val SHARE_TYPE_PLAIN_TEXT = "text/plain"
    }

    data class ShareContentModel(
        val title: String,
        val content: String,
        val desc: String
    )
}
