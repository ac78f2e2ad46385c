/*
 * Records one display attempt of a marketing message (its id, an absolute clear time and whether
 * this is its first display) and turns display results into store updates, feedback and alarms.
 * handleDisplayResult reads a result bundle, builds a DisplayRecord and sends it to the success,
 * retry or failure handler. Each handler that touches MessageStore gets its own instance and
 * closes it before it returns. Alarms are set through AlarmScheduler with the message id as the
 * task key.
 */
package app.popup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import common.AppInfo;
import common.Logger;

import app.landing.FeedbackReporter;
import app.landing.MarketingMessage;

import app.db.MessageStore;

import common.DefaultValues;
import common.DisplayStatus;
import common.ErrorCode;

import alarm.AlarmScheduler;
import alarm.AlarmTask;
import alarm.AlarmType;

public class DisplayRecord {
    public static final String TAG = "b";
    /**
     * Message id used as the key for every store update, feedback entry and alarm task.
     */
    public final String mid;
    /**
     * Absolute time in epoch milliseconds at which the clear alarm fires; scheduleClear treats a
     * negative value as invalid.
     */
    public final long clearTime;
    /**
     * Only a first display writes the DISPLAYED state, CONSUMED feedback and failure transitions;
     * repeat displays only schedule alarms.
     */
    public final boolean firstDisplay;

    public DisplayRecord(String mid, long clearTime, boolean firstDisplay) {
        this.mid = mid;
        this.clearTime = clearTime;
        this.firstDisplay = firstDisplay;
    }

    /**
     * Leaves clearTime at 0, which scheduleClear accepts, so a clear alarm built from this record
     * fires at once.
     */
    public DisplayRecord(String mid, boolean firstDisplay) {
        this.mid = mid;
        this.clearTime = 0;
        this.firstDisplay = firstDisplay;
    }

    public String getMid() {
        return mid;
    }

    public long getClearTime() {
        return clearTime;
    }

    public boolean isFirstDisplay() {
        return firstDisplay;
    }

    /**
     * Queues a new display attempt as a BASIC alarm RETRY_DISPLAY_DELAY from now; the bundle
     * carries the first-display flag so the retried attempt keeps its role.
     */
    public void scheduleDisplay(Context context) {
        Bundle arg = new Bundle();
        arg.putString("marketing_sub_action", "display");
        arg.putBoolean("is_first_display", isFirstDisplay());

        AlarmScheduler.setAlarm(context, new AlarmTask(AlarmType.Action.BASIC, arg, getMid()), System.currentTimeMillis() + DefaultValues.RETRY_DISPLAY_DELAY, 0);
    }

    /**
     * If the store cannot be opened on a first display, the method returns before scheduling the
     * clear or check alarms.
     */
    public void handleDisplaySuccess(Context context, String stringPayload, boolean checkCleared) {
        if (isFirstDisplay()) {
            MessageStore messageStore = MessageStore.getInstance(context);
            if (messageStore == null) {
                Logger.error(TAG, "Fail to handle display success. dbHandler null");
                return;
            }
            messageStore.setState(getMid(), DisplayStatus.DISPLAYED);

            FeedbackReporter.addFeedback(context, getMid(), ErrorCode.CONSUMED, stringPayload);
            messageStore.setMarketingDisplayTime(getMid(), System.currentTimeMillis());
            messageStore.close();
        }

        // Runs for repeat displays too, so each shown instance gets its own clear alarm.
        scheduleClear(context, getClearTime(), getMid());
        if (checkCleared) {
            scheduleCheckCleared(context, getMid());
        }
    }

    /**
     * Does nothing unless both the app's target SDK and the device are at API 31 or higher.
     */
    public final void scheduleCheckCleared(Context context, String mid) {
        if (AppInfo.getTargetSdkVersion(context) < 31 || Build.VERSION.SDK_INT < 31) {
            return;
        }

        MessageStore messageStore = MessageStore.getInstance(context);
        if (messageStore == null) {
            Logger.errorForMessage(TAG, mid, "db open fail");
            return;
        }

        // A redirected landing skips the check alarm; the store is closed on both branches before
        // any alarm is set.
        if (messageStore.isLandingRedirected(mid)) {
            Logger.infoForMessage(TAG, mid, "landing is redirected. skip to set check notification cleared alarm");
            messageStore.close();
            return;
        } else {
            messageStore.close();
        }

        AlarmScheduler.setAlarm(context, new AlarmTask(AlarmType.Action.CHECK_NOTIFICATION_CLEARED, null, mid),
                System.currentTimeMillis() + DefaultValues.CHECK_NOTIFICATION_CLEARED_DELAY, 0);
    }

    public final void scheduleClear(Context context, long clearTime, String mid) {
        if (clearTime < 0) {
            Logger.error(TAG, "Fail to set clear alarm. Invalid clearTime : " + clearTime);
        } else {
            AlarmScheduler.setAlarm(context, new AlarmTask(AlarmType.Action.CLEAR, null, mid), clearTime, 0);
        }
    }

    /**
     * Example: a stored fail count of 4 becomes 5 and a retry is scheduled; on the next call the
     * count of 5 becomes 6, no retry follows and a first display is marked failed with
     * CONSUME_FAIL.
     */
    public final void retryDisplay(Context context) {
        MessageStore messageStore = MessageStore.getInstance(context);
        if (messageStore == null) {
            Logger.errorForMessage(TAG, getMid(), "fail to retry display. db open fail");
            return;
        }
        int count;
        try {
            count = messageStore.getMarketingFailCount(getMid());
            // The incremented count is written before the limit test, so the stored count keeps
            // rising even past the limit.
            messageStore.setFailCount(getMid(), count + 1);
            if (count >= 5) {
                Logger.warnForMessage(TAG, getMid(), "fail to retry display. over retry count");
                if (isFirstDisplay()) {
                    MarketingMessage.changeToFailed(context, getMid(), ErrorCode.CONSUME_FAIL, "C1009");
                }
            }
        } finally {
            messageStore.close();
        }
        // the retry is scheduled only after the store has been closed
        if (count < 5) {
            scheduleDisplay(context);
        }
    }

    /**
     * Repeat displays leave the message state unchanged on failure.
     */
    public void reportFeedback(Context context, ErrorCode errorCode, String details) {
        if (isFirstDisplay()) {
            MarketingMessage.changeToFailed(context, getMid(), errorCode, details);
        }
    }

    /**
     * A missing display_result reads as an empty string, which matches no case, so nothing
     * happens.
     */
    public static void handleDisplayResult(Context context, Bundle data) {
        if (data == null) {
            Logger.error(TAG, "fail to handle display result. data null");
            return;
        }

        String displayResult = data.getString("display_result", "");
        boolean isFirstDisplay = data.getBoolean("is_first_display");
        String mid = data.getString("mid");

        if (TextUtils.isEmpty(mid)) {
            Logger.error(TAG, "fail to handle display result. mid null");
            return;
        }

        switch (displayResult) {
            case "fail":
                // A missing feedback_event reads as -1; when fromCode returns null, no failure is
                // recorded.
                ErrorCode errorCode = ErrorCode.fromCode(data.getInt("feedback_event", -1));
                if (errorCode != null) {
                    String details = data.getString("feedback_detail");
                    new DisplayRecord(mid, isFirstDisplay).reportFeedback(context, errorCode, details);
                }
                break;

            case "fail_but_retry":
                new DisplayRecord(mid, isFirstDisplay).retryDisplay(context);
                break;

            case "success":
                // A missing clear_time becomes -1, so scheduleClear logs an error and sets no
                // clear alarm; this path never schedules the cleared check.
                long clearTime = data.getLong("clear_time", -1);
                new DisplayRecord(mid, clearTime, isFirstDisplay).handleDisplaySuccess(context, null, false);
                break;

            case "no_action":
                // Applies whether or not this was the first display.
                MarketingMessage.changeToGone(context, mid, false);
                FeedbackReporter.addFeedback(context, mid, ErrorCode.NONE_REACTION, null);
                break;
        }
    }
}
