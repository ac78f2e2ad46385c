/*
 * Takes the raw payload of an arriving marketing push and stores it as a card. It then builds the
 * message and works out its display time, marking the card failed on each kind of error. Last, it
 * queues the delivery step as immediate work.
 */
package app.landing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import alarm.AlarmScheduler;
import alarm.AlarmTask;
import alarm.AlarmType;
import app.db.MessageStore;
import app.exception.DbException;
import app.exception.DoNotDisturbException;
import app.exception.InvalidDataException;
import app.exception.InvalidMessageException;
import common.ErrorCode;
import common.Logger;

/**
 * A marketing push that arrived: stored as a card (state INCOMP_RESOURCE), checked, given its
 * display time, then delivered by the job (contents download, status check, display).
 */
public final class MessageDisplay {
    private static final String TAG = "MessageDisplay";

    private MessageDisplay() {
    }

    public static void show(Context context, String ppmt, int priority) {
        MessageHelper.AppData data = MessageHelper.parseAppData(ppmt);
        // Without a mid nothing is stored, because every later step is keyed by it.
        if (data == null || TextUtils.isEmpty(data.mid)) {
            Logger.error(TAG, "invalid message. no mid");
            return;
        }
        String mid = data.mid;
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            return;
        }
        int displayId;
        try {
            // A repeated push for a stored mid is dropped before any insert.
            if (db.marketingExists(mid)) {
                Logger.warn(TAG, mid, "already received");
                return;
            }
            displayId = db.insertMarketing(mid, ppmt, data.type);
        } finally {
            db.close();
        }
        // A negative display id means the row was not stored, so nothing further runs.
        if (displayId < 0) {
            return;
        }
        MarketingMessage message;
        try {
            message = MessageHelper.createMessage(context, mid, data.type, data.userData, displayId);
            message.recalculateDisplayTime(context);
        } catch (InvalidDataException e) {
            MarketingMessage.changeToFailed(context, mid, ErrorCode.WRONG_META_DATA, null);
            return;
        } catch (InvalidMessageException e) {
            MarketingMessage.changeToFailed(context, mid, ErrorCode.UNSUPPORTED_TYPE, null);
            return;
        } catch (DoNotDisturbException e) {
            MarketingMessage.changeToFailed(context, mid, ErrorCode.CONSUME_FAIL, "fail_due_to_do_not_disturb_time");
            return;
        } catch (DbException e) {
            MarketingMessage.changeToFailed(context, mid, ErrorCode.CLIENT_INTERNAL_ERROR, "dberror");
            return;
        }
        if (message.isExpired(context)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("marketing_sub_action", "deliver");
        // dispatch runs the step now on SmpJobService, with job id 2000 plus BASIC's ordinal 0, so
        // 2000. The mid goes in the extras.
        AlarmScheduler.dispatch(context, new AlarmTask(AlarmType.Action.BASIC, params, mid));
    }
}
