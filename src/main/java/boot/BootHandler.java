/*
 * Reads all marketing states in one store session and closes the store before the loop. Each
 * message that is incomplete or DISPLAYED gets one "reboot" debug feedback unless one is already
 * recorded. It is then looked up and re-armed according to its state. A failure for one message is
 * logged and the loop moves on. When uploads are enabled, the upload is then rescheduled.
 */
package boot;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import alarm.AlarmScheduler;
import alarm.AlarmTask;
import alarm.AlarmType;
import app.db.MessageStore;
import app.landing.FeedbackReporter;
import app.landing.MarketingMessage;
import app.landing.MessageLookup;
import app.smp2.ClientsUploadManager;
import common.DisplayStatus;
import common.ErrorCode;
import common.Logger;

/**
 * After a reboot, alarms are gone: each pending message gets its next step again (download,
 * status check, display, or clear when shown), a "reboot" feedback once, and the upload is re-armed.
 */
public final class BootHandler {
    private static final String TAG = "BootHandler";

    private BootHandler() {
    }

    public static void handleBoot(Context context) {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            return;
        }
        Map<String, DisplayStatus> states;
        try {
            states = db.getMarketingStates();
        } finally {
            // The store is closed here, so each loop pass opens and closes its own instance.
            db.close();
        }
        for (Map.Entry<String, DisplayStatus> e : states.entrySet()) {
            String mid = e.getKey();
            DisplayStatus state = e.getValue();
            if (!MarketingMessage.isIncompleteState(state) && state != DisplayStatus.DISPLAYED) {
                continue;
            }
            MessageStore store = MessageStore.getInstance(context);
            // When the store cannot be opened, the message is treated as already noted, so no
            // feedback is sent.
            boolean rebootNoted = store == null || store.hasRebootFeedback(mid);
            if (store != null) {
                store.close();
            }
            if (!rebootNoted) {
                FeedbackReporter.reportDebug(context, mid, ErrorCode.CLIENT_DEBUG, "reboot");
            }
            // The try catches any exception per message, including one from rearm, so the
            // remaining messages are still re-armed.
            try {
                MarketingMessage message = MessageLookup.findMessage(context, mid);
                rearm(context, message, state);
            } catch (Exception ex) {
                Logger.error(TAG, mid, "fail to re-arm. " + ex);
            }
        }
        if (ClientsUploadManager.isUploadEnabled(context)) {
            ClientsUploadManager.uploadClients(context, true);
        }
    }

    private static void rearm(Context context, MarketingMessage message, DisplayStatus state) {
        String mid = message.getMessageId();
        switch (state) {
            case INCOMP_RESOURCE: {
                Bundle params = new Bundle();
                // The resource download runs at once through a BASIC action tagged with the
                // message id.
                params.putString("marketing_sub_action", "download_res");
                AlarmScheduler.dispatch(context, new AlarmTask(AlarmType.Action.BASIC, params, mid));
                break;
            }
            case INCOMP_GET_STATUS_API:
                message.scheduleStatusCheck(context);
                break;
            case INCOMP_DISPLAY:
                message.sendDisplayEvent(context);
                break;
            // DISPLAYED messages, and any incomplete state not listed above, get a CLEAR alarm at
            // the message's display limit time.
            default:
                AlarmScheduler.setAlarm(context, new AlarmTask(AlarmType.Action.CLEAR, null, mid),
                        message.getDisplayLimitTime(), 0);
        }
    }
}
