/*
 * Records how far each marketing message has progressed, as debug status reports, when the
 * matching debug flag is on. A sub action maps to a three-digit code, with one set for
 * alarm-driven and one for job-driven paths. A code is reported only if it compares greater than
 * the stored one. The report is sent through FeedbackReporter and the code is then stored per
 * message. A record looks like code|bucket|notify|power|bgRestrict|debug|minutes. For example, an
 * alarm "display" with standby bucket 30, notifications on, the other flags off and 42 minutes
 * elapsed gives "005|30|1|0|0|0|0042".
 */
package app.smp2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.smp.SmpPreferences;

import common.ErrorCode;
import common.TimeConstants;

import common.AppInfo;

import app.landing.FeedbackReporter;

import app.db.MessageStore;

public class MarketingHelper {
    public static void recordMarketingStatus(Context context, Bundle extras, String messageId, boolean isJobType) {
        // Returns early when the debug flag is off, when extras are missing or the message id is
        // empty, and also below when the sub action is unknown or the database is null.
        if (!isMarketingEnabled(context, isJobType) || extras == null || TextUtils.isEmpty(messageId)) {
            return;
        }

        String marketingSubAction = extras.getString("marketing_sub_action", "");
        String marketingStatusValue;

        if (isJobType) {
            marketingStatusValue = toAlternateCode(marketingSubAction);
        } else {
            marketingStatusValue = toMarketingCode(marketingSubAction);
        }

        if (TextUtils.isEmpty(marketingStatusValue)) {
            return;
        }

        MessageStore db = MessageStore.getInstance(context);

        if (db == null) {
            return;
        }

        String currentStatus = db.getDebugAction(messageId);

        if (shouldUpdateStatus(marketingStatusValue, currentStatus)) {
            long elapsedMinutes = getElapsedMinutes(extras, isJobType);

            // With no start time elapsedMinutes is -1, and neither the report nor the state is written.
            if (elapsedMinutes >= 0) {
                FeedbackReporter.reportDebug(context, messageId, ErrorCode.CLIENT_DEBUG, buildDebugRecord(context, marketingStatusValue, elapsedMinutes));
                db.setDebugAction(messageId, marketingStatusValue);
            }
        }

        // Closed whether or not the status changed.
        db.close();
    }

    /**
     * Plain string comparison of the three-digit codes. A stored "005" blocks a new "003", and an
     * equal code is not reported again.
     */
    public static boolean shouldUpdateStatus(String newStatus, String currentStatus) {
        return TextUtils.isEmpty(currentStatus) || newStatus.compareTo(currentStatus) > 0;
    }

    public static String boolToFlag(boolean val) {
        return  val ? "1" : "0";
    }

    public static String toMarketingCode(String action) {
        switch (action) {
            case "deliver": return "001";
            case "display": return "005";
            case "get_marketing_status": return "003";
            default: return "";
        }
    }

    public static String toAlternateCode(String action) {
        switch (action) {
            case "deliver": return "002";
            case "display": return "006";
            case "get_marketing_status": return "004";
            default: return "";
        }
    }

    public static String buildDebugRecord(Context context, String code, long val) {
        String formattedVal = String.format("%04d", val);
        return code + "|" + buildStatusKey(context) + "|" + formattedVal;
    }

    public static String buildFeedbackKey(Context context, int code) {
        return code + "|" + buildStatusKey(context);
    }

    public static String buildStatusKey(Context context) {
        String notified = boolToFlag(AppInfo.isNotificationEnabled(context));
        String power = boolToFlag(AppInfo.isPowerSaver(context));
        String bgRestrict = boolToFlag(AppInfo.isBackgroundRestricted(context));
        String debugging = boolToFlag(AppInfo.isDebugMode(context));
        return getAppStatusCode(context) + "|" + notified + "|" + power + "|" + bgRestrict + "|" + debugging;
    }

    /**
     * The start time comes from the key putExecuteTime writes. A missing or non-positive value
     * gives -1, and a start time in the future gives 0.
     */
    public static long getElapsedMinutes(Bundle extras, boolean isJobType) {
        String key = isJobType ? "job_execute_time" : "alarm_setting_time";
        long startTime = extras.getLong(key, 0);

        if (startTime <= 0) {
            return -1;
        } else {
            long timeDiff = System.currentTimeMillis() - startTime;

            if (timeDiff < 0) {
                return 0;
            }

            // The cap of 9999 keeps the "%04d" field at four digits. Example: 125 seconds elapsed
            // gives 2, written as "0002".
            return Math.min(timeDiff / TimeConstants.MINUTE, 9999);
        }
    }
    public static String getAppStatusCode(Context context) {
        int standbyBucket = AppInfo.getStandbyBucket(context);
        // A bucket of 5 becomes "05", so that code has two digits like the others. The listed
        // values are passed through as their decimal, and any other value becomes "-1".
        if (standbyBucket == 5) {
            return "05";
        }

        switch (standbyBucket) {
            case 10:
            case 20:
            case 30:
            case 40:
            case 45:
            case 50:
                return Integer.toString(standbyBucket);
            default:
                return "-1";
        }
    }

    public static boolean isMarketingEnabled(Context context, boolean isJobType) {
        SmpPreferences pref = SmpPreferences.getInstance(context);
        return isJobType ? pref.isDebugJob() : pref.isDebugAlarm();
    }

    /**
     * Null extras are ignored. The key depends on isJobType, matching getElapsedMinutes.
     */
    public static void putExecuteTime(Bundle extras, long time, boolean isJobType) {
        if (extras == null) {
            return;
        }

        String key = isJobType ? "job_execute_time" : "alarm_setting_time";
        extras.putLong(key, time);
    }
}
