/*
 * Holds module-wide settings and callbacks in one object as plain mutable fields with no
 * synchronization. Each field keeps its default until some caller assigns it, and readers see
 * whatever value was set last.
 */
package com.torbedex.bridge.utils

import com.zendevia.analyticsevents.VideoInfo
import com.torbedex.bridge.models.FWAdBadgeConfigModel
import com.torbedex.bridge.models.FWSdkInitResultModel
import com.torbedex.bridge.models.enums.FWSwitchLanguageBehavior

internal object FWGlobalDataUtil {

    var sdkInitResultModel: FWSdkInitResultModel? = null

    var shareBaseUrl: String? = null
    var customShareUrl: String? = null
    var initCompletedListener: (() -> Unit)? = null

    var customClickLinkButtonEnabled = false
    var customCTAClickEnabled: Boolean = false
    /**
     * A suspending callback that gets a short URL string and nullable video info and returns the
     * string to use for sharing.
     */
    var customShareUrlCallback: (suspend (shortUrlString: String, videoInfo: VideoInfo?) -> String)? = null
    var customShareUrlCallbackEnabled: Boolean = false
    var videoPlaybackEventEnabled: Boolean = false
    /**
     * Until reassigned, a language switch is handled by restarting the activity.
     */
    var switchLanguageBehavior : FWSwitchLanguageBehavior = FWSwitchLanguageBehavior.RestartingActivity

    /**
     * Pause video when player or widget stopped
     */
    var pauseWhenNotVisible = false

    var adBadgeConfigModel = FWAdBadgeConfigModel()
}
