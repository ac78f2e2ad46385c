/*
 * Carries out the work a fired alarm stands for. An UPLOAD_CLIENTS alarm goes straight to the
 * client upload. Any other action needs an AlarmTask with a message id. For those, the marketing
 * status is recorded first, then the message is looked up, then the step for the action runs.
 * CHECK_NOTIFICATION_CLEARED schedules itself again for as long as the notification is still
 * shown.
 */
package dispatch;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import alarm.AlarmScheduler;
import alarm.AlarmTask;
import alarm.AlarmType;
import app.landing.MarketingMessage;
import app.landing.MessageLookup;
import app.smp2.ClientsUploadManager;
import app.smp2.MarketingHelper;
import common.AppInfo;
import common.DefaultValues;
import common.Logger;

/** Runs the step an alarm names, on SmpJobService's thread. */
public final class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";

    private MessageDispatcher() {
    }

    public static void dispatch(Context context, AlarmType type) {
        // A null type is ignored without a log.
        if (type == null) {
            return;
        }
        Logger.debug(TAG, "dispatch " + type.getAction());
        if (type.getAction() == AlarmType.Action.UPLOAD_CLIENTS) {
            ClientsUploadManager.initialUpload(context);
            return;
        }
        // Only an AlarmTask carries a message id, so any other action past this point is logged
        // and dropped.
        if (!(type instanceof AlarmTask)) {
            Logger.error(TAG, "no message for " + type.getAction());
            return;
        }
        String mid = ((AlarmTask) type).getMessageId();
        Bundle params = type.getParams();
        // This runs before the lookup, so the status is recorded even when the message then turns
        // out to be missing.
        MarketingHelper.recordMarketingStatus(context, type.toBundle(), mid, true);
        MarketingMessage message;
        try {
            // Any exception from the lookup ends the dispatch, and no action runs.
            message = MessageLookup.findMessage(context, mid);
        } catch (Exception e) {
            Logger.error(TAG, mid, "message not found. " + e);
            return;
        }
        switch (type.getAction()) {
            case BASIC:
                runBasic(context, message, params);
                break;
            case CLEAR:
                message.clear(context);
                break;
            case CHECK_NOTIFICATION_CLEARED:
                // While the notification is still displayed, the same alarm is set for now plus
                // the delay, so this check repeats until the notification is gone and the message
                // is cleared.
                if (AppInfo.isNotificationDisplayed(context, message.getDisplayId())) {
                    AlarmScheduler.setAlarm(context, type, System.currentTimeMillis() + DefaultValues.CHECK_NOTIFICATION_CLEARED_DELAY, 0);
                } else {
                    message.clear(context);
                }
                break;
            case SCREEN_ON:
                // The screen is on within the message's window: show it now rather than at its time.
                PowerManager pm = context.getSystemService(PowerManager.class);
                // Bundle.getLong gives 0 for an absent key, so a missing end time fails the window
                // check and nothing is shown.
                if (pm != null && pm.isInteractive() && System.currentTimeMillis() < params.getLong("screen_on_end_time")
                        && message.isDisplayableAt(System.currentTimeMillis())) {
                    try {
                        message.forceDisplay(context);
                    } catch (Exception e) {
                        Logger.error(TAG, mid, "force display failed. " + e);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void runBasic(Context context, MarketingMessage message, Bundle params) {
        // A missing sub-action reads as "", which falls to the default branch and is logged as an
        // unknown step.
        String sub = params.getString("marketing_sub_action", "");
        switch (sub) {
            // deliver and download_res both lead to the same resource download.
            case "deliver":
            case "download_res":
                message.downloadResource(context);
                break;
            case "get_marketing_status":
                message.requestMarketingStatus(context);
                break;
            case "display":
                // A missing flag counts as a first display.
                message.display(context, params.getBoolean("is_first_display", true));
                break;
            default:
                Logger.error(TAG, message.getMessageId(), "unknown step " + sub);
        }
    }
}
