/*
 * Helpers for the push module: clearing push data, acting on a parsed campaign payload, reading
 * actions and a notification tag from a payload Bundle, finding a sync interval across SDK
 * instances, and telling listeners about a new token. The functions taking a single SdkInstance
 * log through its logger and catch any Throwable, so failures are logged instead of thrown.
 * deleteCachedImagesAsync only queues deleteCachedImages on the instance's task handler. Tags are
 * campaign ids with non-alphanumeric characters removed, and cancelNotification needs the same tag
 * and id that posted the notification.
 */
package pushbase

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import initializer.PushInitializer
import listener.PushListener
import logger.Logger
import model.PushService
import model.PushTokenEvent
import notification.NotificationDisplayer
import org.json.JSONArray
import org.json.JSONObject
import parser.CampaignPayloadParser
import sdk.SdkInstance
import threading.ThreadResources
import kotlin.math.max

fun clearData(
    context: Context,
    sdkInstance: SdkInstance
) {
    try {
        sdkInstance.logger.log {
            "PushBase_8.3.0_Utils clearData() : "
        }
        // PushInitializer data is cleared before campaign data, and a throw here skips the
        // campaign cleanup, leaving it only logged.
        PushInitializer.clearData(context, sdkInstance)
        CampaignCleaner.create(context, sdkInstance).clearData()
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "PushBase_8.3.0_Utils clearData() : " }
    }
}

fun deleteCachedImages(
    context: Context,
    sdkInstance: SdkInstance,
    payload: Bundle,
    isNotificationClicked: Boolean
) {
    try {
        sdkInstance.logger.log {
            "PushBase_8.3.0_Utils deleteCachedImages(): Will try to delete cached images for the campaign. " +
                "isNotificationClicked=$isNotificationClicked payload=${payload.toString()}"
        }

        val pushPayload = CampaignPayloadParser(sdkInstance).parse(payload)
        // A blank id gives no campaign to look up, so the function stops before any display work.
        if (pushPayload.campaignId.isBlank()) {
            sdkInstance.logger.log {
                "PushBase_8.3.0_Utils deleteCachedImages(): Cannot proceed further campaignId is empty."
            }
            return
        }
        // Both conditions must hold; a clicked non-persistent notification, or an unclicked
        // persistent one, still goes on.
        if (pushPayload.pushMeta.isPersistent && isNotificationClicked) {
            sdkInstance.logger.log {
                "PushBase_8.3.0_Utils deleteCachedImages(): Deletion not required for persistent " +
                    "push notification clicked."
            }
            return
        }

        val notificationDisplayer = NotificationDisplayer(context, sdkInstance)

        val isDisplayable = notificationDisplayer.isDisplayable(pushPayload.campaignId)
        if (isDisplayable) {
            notificationDisplayer.display(pushPayload.campaignId)
        }
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "PushBase_8.3.0_Utils deleteCachedImages() : " }
    }
}

fun deleteCachedImagesAsync(
    context: Context,
    sdkInstance: SdkInstance,
    payload: Bundle,
    isNotificationClicked: Boolean = false
) {
    try {
        // Running on the task handler keeps payload parsing off the caller's thread; only failure
        // to submit is caught here, while errors inside the task are caught by deleteCachedImages.
        sdkInstance.taskHandler.submitRunnable(
            Runnable {
                deleteCachedImages(context, sdkInstance, payload, isNotificationClicked)
            }
        )
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "PushBase_8.3.0_Utils deleteCachedImagesAsync() : " }
    }
}

fun getActionsFromBundle(bundle: Bundle): JSONArray {
    try {
        // A missing "moe_action" key gives an empty array; malformed JSON or a missing "actions"
        // array is caught below and also ends in an empty array.
        val actionString = bundle.getString("moe_action", null) ?: return JSONArray()
        val jsonObject = JSONObject(actionString)

        return jsonObject.getJSONArray("actions")
    } catch (t: Throwable) {
        Logger.print(1, t) { "PushBase_8.3.0_Utils getActionsFromBundle() : " }
    }

    return JSONArray()
}

fun getNotificationTag(bundle: Bundle): String {
    return getNotificationTagFromCampaignId(bundle.getString("gcm_campaign_id", ""))
}

fun getNotificationTagFromCampaignId(campaignId: String): String {
    // Every character outside A-Z, a-z and 0-9 is removed, so "cmp_12-ab" becomes "cmp12ab", and a
    // missing campaign id gives an empty tag.
    val tag = Regex("[^A-Za-z0-9]").replace(campaignId, "")
    Logger.print {
        "PushBase_8.3.0_Utils getNotificationTagFromCampaignId() : Campaign Id: $campaignId, " +
            "Notification Tag : $tag"
    }

    return tag
}

/**
 * Returns the maximum sync interval across all the given SDK instances.
 * @param sdkInstances SDK instances for which the sync interval is calculated.
 */
internal fun getMaxSyncInterval(sdkInstances: Map<String, SdkInstance>): Long {
    var maxInterval = 0L

    // Instances with sync disabled count as 20; for example intervals 60 (enabled) and a disabled
    // instance give max(max(0, 60), 20) = 60. An empty map returns 0.
    sdkInstances.values.forEach {
        val sdkInterval = if (it.config.push.sync.isEnabled) {
            it.config.push.syncInterval
        } else {
            20L
        }
        maxInterval = max(maxInterval, sdkInterval)
    }

    return maxInterval
}

/**
 * Return true if the notification channel is still available else false.
 */
fun isNotificationChannelPresent(context: Context, channelId: String?): Boolean {
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    return notificationManager.getNotificationChannel(channelId) != null
}

fun notifyTokenAvailable(
    token: String,
    pushService: PushService,
    listeners: Set<PushListener>,
) {
    // Listeners are called on the main thread; the inner try lets the remaining listeners run when
    // one throws, and each listener gets its own PushTokenEvent.
    ThreadResources.getMainThreadHandler().post {
        try {
            listeners.forEach {
                try {
                    it.onPushTokenEvent(PushTokenEvent(token, pushService))
                } catch (e: Throwable) {
                    Logger.print(1, e) { "PushBase_8.3.0_Utils notifyTokenAvailable() : " }
                }
            }
        } catch (e: Throwable) {
            Logger.print(1, e) { "PushBase_8.3.0_Utils notifyTokenAvailable() : " }
        }
    }
}

fun cancelNotification(context: Context, id: Int, notificationTag: String) {
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Cancelling uses the tag and id pair, so a different tag leaves the posted notification in
    // place.
    notificationManager.cancel(notificationTag, id)
}
