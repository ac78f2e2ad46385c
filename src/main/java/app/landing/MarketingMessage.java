/*
 * Tracks one scheduled marketing message from resource download through a server status check to a
 * timed display, and keeps its state in MessageStore. Each later phase is queued as an
 * AlarmScheduler task whose "marketing_sub_action" is "download_res", "get_marketing_status",
 * "display" or "listening_start", so the phases run from alarms rather than as direct calls. The
 * state moves from INCOMP_GET_STATUS_API to INCOMP_DISPLAY, and changeToGone moves DISPLAYED to
 * GONE. Failures end in FAILED or CANCELED: the outcome is reported through FeedbackReporter and
 * the resource file is deleted. The display window and the do-not-disturb window are merged into
 * expectedDisplayTime, and the status-check, screen-on and display alarms are all timed from that
 * value.
 */
package app.landing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alarm.AlarmScheduler;
import alarm.AlarmTask;
import alarm.AlarmType;
import common.DefaultValues;
import common.DisplayStatus;
import common.ErrorCode;
import common.TimeConstants;
import app.db.MessageStore;
import app.exception.ApplyException;
import app.exception.ConfigException;
import app.exception.DbException;
import app.exception.DoNotDisturbException;
import app.exception.InvalidDataException;
import app.exception.InvalidMessageException;
import app.exception.MissingLocaleException;
import app.exception.NotificationException;
import app.network.HttpResponse;
import app.network.HttpSender;
import smp.OptInPolicy;
import app.popup.DisplayRecord;
import app.popup.PushNotifier;
import app.realtime.RealTimeStore;
import app.smp.SmpCache;
import app.smp.SmpPreferences;
import common.AppInfo;
import common.Logger;
import util.ResourceLoader;
import util.StreamReader;
import util.TimeValidator;

/**
 * Holds the payload settings of one message and the steps that act on it. create() picks the
 * subclass from notificationChannel. Most fields are filled through setters after construction, so
 * a new instance has only its ids and channel until the caller applies the payload.
 */
public class MarketingMessage {
    public static final String TAG = "f";

    /**
     * Epoch millis at which the display alarm fires. The status-check time is derived from it by
     * subtracting ttlMinutes, and the screen-on listening time by subtracting screenOnMinutes.
     * updateExpectedDisplayTime keeps it in step with the stored copy.
     */
    public long expectedDisplayTime;
    public int feedbackDispersionMin;
    /**
     * Frequency-capping window and limit, in days. checkFrequencyCapping fails once displays
     * counted over capDays days reach capDayLimit. Capping is off only when all four capping
     * fields are -1.
     */
    public int capDays;
    public int capDayLimit;
    public int capHours;
    public int capHourLimit;
    public JSONObject contentJson;
    public JSONObject json;
    public boolean pLink;
    /**
     * Upper bound, in minutes, on the random delay that randomizeDisplayTime adds to the display
     * time.
     */
    public int randomDisplayLimit;
    public int channelType;
    public int feedbackDispersionMax;
    /**
     * Minutes before expectedDisplayTime at which screen-on listening starts. A value of 0 or less
     * disables the listening alarm.
     */
    public int screenOnMinutes;
    public PayloadHolder filter;
    /**
     * Stored as given. getDisplayLimitTime converts it with toLocalTime when the time-zone type is
     * "local", and display() passes the result in the DisplayRecord.
     */
    public long displayLimitTime;
    /**
     * Kept raw. getStartTime and getEndTime apply the same "local" conversion before any
     * comparison, so compare these values only through the getters.
     */
    public long startTime, endTime;
    /**
     * A value of -1 disables the server status check, as needsStatusCheck shows. Otherwise the
     * check runs ttlMinutes before display, and retry delays are fractions of this span.
     */
    public int ttlMinutes;
    public String timeZoneType;
    /**
     * Do-not-disturb window. A start hour of -1 switches do-not-disturb off. Unlike the display
     * window, its getters never apply a time-zone conversion.
     */
    public int dndStartHour, dndStartMinute, dndEndHour, dndEndMinute;
    /**
     * Display window as hour and minute. When the time-zone type is not "local", getDisplayStart
     * and getDisplayEnd pass these through TimeValidator.toTimePoint.
     */
    public int displayStartHour, displayStartMinute, displayEndHour, displayEndMinute;
    public final String messageId;
    public final int displayId;
    public final String notificationChannel;

    /**
     * getRetryDelay picks index 0 for fail counts 0–1, index 1 for count 2 and index 2 for
     * anything higher. MIN_RETRY_DELAYS holds the matching floors, and MAX_RETRY_DELAY caps every
     * tier.
     */
    public static final int[] RETRY_DIVIDERS = {6, 3, 2};
    public static final long[] MIN_RETRY_DELAYS = {5 * TimeConstants.MINUTE_MILLIS, 10 * TimeConstants.MINUTE_MILLIS, 15 * TimeConstants.MINUTE_MILLIS};
    public static final long MAX_RETRY_DELAY = TimeConstants.HOUR_MILLIS;
    /**
     * In-memory flag only, set by markDisplayed. When it is set, display() skips reloading the
     * resource.
     */
    public boolean displayed;

    /**
     * Sets only the identity fields. Times, windows and capping stay at their Java defaults until
     * the setters run.
     */
    public MarketingMessage(String messageId, String marketingType, String notificationChannel,
                            int displayId) {
        this.messageId = messageId;
        this.marketingType = marketingType;
        this.notificationChannel = notificationChannel;
        this.displayId = displayId;
    }

    /**
     * Channel "1" yields NotificationMessage and "2" yields InAppMessage. Any other value, null
     * included, is logged and raises InvalidMessageException. The context argument is not used
     * here.
     */
    public static MarketingMessage create(Context context, String messageId,
                                          String marketingType, String notificationChannel, int displayId)
            throws InvalidMessageException {
        if ("1".equals(notificationChannel)) {
            return new NotificationMessage(messageId, marketingType, notificationChannel, displayId);
        } else if ("2".equals(notificationChannel)) {
            return new InAppMessage(messageId, marketingType, notificationChannel, displayId);
        } else {
            Logger.error(TAG, messageId, "invalid marketingtype : " + notificationChannel);
            throw new InvalidMessageException();
        }
    }

    /**
     * Returns without effect on a null context, an empty id, a null error, a store that fails to
     * open or an unknown message. Only the three incomplete states move to FAILED. A message
     * already FAILED, CANCELED, DISPLAYED or GONE is logged and left alone, so a second failure
     * report for the same id is not sent.
     */
    public static void changeToFailed(Context context, String messageId, ErrorCode error, String optionalInfo) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(messageId) || error == null) {
            return;
        }
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, messageId, "db open fail");
            return;
        }
        try {
            if (!db.marketingExists(messageId)) {
                return;
            }

            DisplayStatus currentStatus = db.getMarketingState(messageId);
            if (isIncompleteState(currentStatus)) {
                // The state is written before the feedback call and the file deletion, so the
                // failure is recorded even if the later steps misbehave.
                db.setState(messageId, DisplayStatus.FAILED);
                FeedbackReporter.report(context, messageId, error, optionalInfo);
                String resourcePath = ResourceLoader.getResourcePath(context, messageId);
                StreamReader.deleteFile(resourcePath);
            } else {
                // A message with no stored state logs an empty state name instead of throwing.
                String currentStatusName = currentStatus != null ? currentStatus.name() : "";
                Logger.warning(TAG, messageId, "Fail to change to [fail] - current state : " + currentStatusName);
            }
        } finally {
            // The finally block also runs after the early return for an unknown id, so the store
            // is closed on every path that opened it.
            db.close();
        }
    }

    /**
     * A no-op on GONE, which makes repeated calls harmless, and it refuses any state other than
     * DISPLAYED. When shouldDeleteNotification is true, the current time is stored through
     * setMctTime before the state changes to GONE. CLEAR and CHECK_NOTIFICATION_CLEARED are
     * dispatched at once, not scheduled for later.
     */
    public static void changeToGone(Context context, String messageId, boolean shouldDeleteNotification) {
        if (context == null || TextUtils.isEmpty(messageId)) {
            Logger.error(TAG, messageId, "Fail to change to [gone] - invalid params");
            return;
        }

        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, messageId, "Fail to change to [gone] - db open fail");
            return;
        }
        try {
            DisplayStatus currentStatus = db.getMarketingState(messageId);
            if (DisplayStatus.GONE.equals(currentStatus)) {
                return;

            } else if (!DisplayStatus.DISPLAYED.equals(currentStatus)) {
                Logger.warning(TAG, messageId, "Fail to change to [gone] - not displayed/incomp_api");
                return;
            }

            if (shouldDeleteNotification) {
                db.setMctTime(messageId, System.currentTimeMillis());
            }
            db.setState(messageId, DisplayStatus.GONE);
            String resourcePath = ResourceLoader.getResourcePath(context, messageId);
            StreamReader.deleteFile(resourcePath);
            AlarmScheduler.dispatch(context, new AlarmTask(AlarmType.Action.CLEAR, null, messageId));
            AlarmScheduler.dispatch(context, new AlarmTask(AlarmType.Action.CHECK_NOTIFICATION_CLEARED, null, messageId));
        } finally {
            db.close();
        }
    }

    /**
     * True for marketing type "test", or for an id that ends in "test" under the default-locale
     * lowercase. For example "promo_TEST" qualifies. A null id with any other type returns false.
     */
    public static boolean isTestMessage(String messageId, String marketingType) {
        if ("test".equals(marketingType)) {
            return true;
        }
        return messageId != null && messageId.toLowerCase().endsWith("test");
    }

    /**
     * These are the pre-display states. changeToFailed uses this set to decide whether a failure
     * may still be recorded.
     */
    public static boolean isIncompleteState(DisplayStatus state) {
        return DisplayStatus.INCOMP_GET_STATUS_API.equals(state)
                || DisplayStatus.INCOMP_RESOURCE.equals(state)
                || DisplayStatus.INCOMP_DISPLAY.equals(state);
    }

    /**
     * Returned raw, with no time-zone conversion. Compare getDisplayStart.
     */
    public TimeValidator.TimePoint getDoNotDisturbStart() {
        return new TimeValidator.TimePoint(dndStartHour, dndStartMinute);
    }

    public void setFrequencyCapping(int capDays, int capDayLimit, int capHours, int capHourLimit) {
        this.capDays = capDays;
        this.capDayLimit = capDayLimit;
        this.capHours = capHours;
        this.capHourLimit = capHourLimit;
    }

    public long getExpectedDisplayTime() {
        return expectedDisplayTime;
    }

    public void setPLink(boolean pLink) {
        this.pLink = pLink;
    }

    public int getFeedbackDispersionMax() {
        return feedbackDispersionMax;
    }

    public void setRandomDisplayLimit(int randomDisplayLimit) {
        this.randomDisplayLimit = randomDisplayLimit;
    }

    public int getFeedbackDispersionMin() {
        return feedbackDispersionMin;
    }

    public void setScreenOnMinutes(int screenOnMinutes) {
        this.screenOnMinutes = screenOnMinutes;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Example: a display at 12:00 with ttlMinutes 30 gives a status check at 11:30.
     */
    public final long getStatusCheckTime() {
        return expectedDisplayTime - (ttlMinutes * TimeConstants.MINUTE_MILLIS);
    }

    public void setTimeZoneType(String timeZoneType) {
        this.timeZoneType = timeZoneType;
    }

    /**
     * Example: ttlMinutes 120 is 7,200,000 ms. Fail count 1 divides by 6 to give 20 min, above the
     * 5-min floor. Count 2 divides by 3 to give 40 min. Count 3 divides by 2 to give 60 min,
     * exactly the cap. With ttlMinutes 12, count 1 gives 2 min, which is raised to 5. With
     * ttlMinutes 600, count 1 gives 100 min, which is cut to 60.
     */
    public final long getRetryDelay(int failCount) {
        long calculatedDelay = ttlMinutes * TimeConstants.MINUTE_MILLIS;
        switch (failCount) {
            case 0:
            case 1:
                calculatedDelay = calculatedDelay / RETRY_DIVIDERS[0];
                if (calculatedDelay < MIN_RETRY_DELAYS[0]) {
                    calculatedDelay = MIN_RETRY_DELAYS[0];
                }
                break;
            case 2:
                calculatedDelay = calculatedDelay / RETRY_DIVIDERS[1];
                if (calculatedDelay < MIN_RETRY_DELAYS[1]) {
                    calculatedDelay = MIN_RETRY_DELAYS[1];
                }
                break;
            default:
                calculatedDelay = calculatedDelay / RETRY_DIVIDERS[2];
                if (calculatedDelay < MIN_RETRY_DELAYS[2]) {
                    calculatedDelay = MIN_RETRY_DELAYS[2];
                }
        }
        if (calculatedDelay > MAX_RETRY_DELAY) {
            calculatedDelay = MAX_RETRY_DELAY;
        }
        return calculatedDelay;
    }

    /**
     * Sets CANCELED whatever the current state is, unlike changeToFailed, which only acts on
     * incomplete states. It then reports MARKETING_CANCELED and deletes the resource file.
     */
    public final void markCanceled(Context context) {
        if (context == null) {
            return;
        }
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, this.messageId, "db open fail");
            return;
        }

        db.setState(this.messageId, DisplayStatus.CANCELED);
        FeedbackReporter.report(context, this.messageId, ErrorCode.MARKETING_CANCELED, null);
        String resourcePath = ResourceLoader.getResourcePath(context, this.messageId);
        StreamReader.deleteFile(resourcePath);
        db.close();
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    /**
     * Passes through the state gate in changeToFailed, so a report for a message that is no longer
     * incomplete is only logged.
     */
    public void reportFailure(Context context, ErrorCode error, String optionalInfo) {
        changeToFailed(context, this.messageId, error, optionalInfo);
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Final field declared here among the methods. The constructor assigns it.
     */
    public final String marketingType;

    public String getMarketingType() {
        return marketingType;
    }

    public void markDisplayed() {
        this.displayed = true;
    }

    public int getRandomDisplayLimit() {
        return randomDisplayLimit;
    }

    /**
     * Example: a display at 20:00 with screenOnMinutes 10 starts listening at 19:50.
     */
    public final long getScreenOnListenTime() {
        return expectedDisplayTime - (screenOnMinutes * TimeConstants.MINUTE_MILLIS);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTimeZoneType() {
        return timeZoneType;
    }

    /**
     * The base time is the current time, or startTime when that is still in the future.
     * getDisplayRanges returns one or two ranges and throws instead of returning none, so the else
     * branch always has two entries. It throws DoNotDisturbException when do-not-disturb covers
     * the window, and DbException when persisting fails.
     */
    public void recalculateDisplayTime(Context context) throws DbException, DoNotDisturbException {
        List<TimeValidator.TimeRange> displayRanges = getDisplayRanges();
        long expectedDisplayTime;
        long startTime = getStartTime();
        Calendar calendar = Calendar.getInstance();
        // The calendar otherwise keeps Calendar.getInstance()'s current time, so a message that
        // has already started is scheduled from now.
        if (System.currentTimeMillis() < startTime) {
            calendar.setTimeInMillis(startTime);
        }

        if (displayRanges.size() == 1) {
            TimeValidator.TimeRange range = displayRanges.get(0);
            expectedDisplayTime = calculateDisplayTime(context, range.getStart(), range.getEnd(), calendar);

        } else {
            TimeValidator.TimeRange before = displayRanges.get(0);
            TimeValidator.TimeRange after = displayRanges.get(1);

            expectedDisplayTime = calculateShiftedDisplayTime(context, before, after, calendar);
        }
        updateExpectedDisplayTime(context, expectedDisplayTime);
        Logger.info(TAG, this.messageId, "update expected display time:" + expectedDisplayTime + "(" + TimeValidator.formatTime(expectedDisplayTime) + ")");
    }

    public long getEndTime() {
        return isLocalTimeZone() ? TimeValidator.toLocalTime(endTime) : endTime;
    }

    public long getStartTime() {
        return isLocalTimeZone() ? TimeValidator.toLocalTime(startTime) : startTime;
    }

    /**
     * The point must satisfy TimeValidator.isBetween and must also differ from displayStart. A
     * do-not-disturb end that lands exactly on the window start therefore counts as outside.
     */
    public final boolean isInDisplayRange(TimeValidator.TimePoint displayStart, TimeValidator.TimePoint displayEnd, TimeValidator.TimePoint toBeConfirmed) {
        return TimeValidator.isBetween(displayStart, displayEnd, toBeConfirmed)
                && !TimeValidator.isEqual(displayStart, toBeConfirmed);
    }

    /**
     * Only the start hour is tested. Setting dndStartHour to -1 turns do-not-disturb off whatever
     * the other three fields hold.
     */
    public final boolean isDoNotDisturbOff() {
        return getDoNotDisturbStart().getHour() == -1;
    }

    /**
     * All four values must be -1. Any mix, such as only capHours set to -1, leaves capping on.
     */
    public final boolean isFrequencyCappingOff() {
        return capDays == -1 && capDayLimit == -1 && capHours == -1 && capHourLimit == -1;
    }

    public final boolean isLocalTimeZone() {
        return "local".equals(getTimeZoneType());
    }

    /**
     * Expired means that endTime has passed, or that endTime falls before the scheduled display.
     * On expiry the failure reason is POWER_SAVING_MODE, DATA_SAVER_MODE or CONSUME_FAIL, tested
     * in that order. Because it reports the failure itself, callers only need to stop.
     */
    public final boolean isExpired(Context context) {
        long endTime = this.getEndTime();
        long current = System.currentTimeMillis();
        if (endTime < current || endTime < this.getExpectedDisplayTime()) {
            Logger.info(TAG, this.messageId, "current:" + TimeValidator.formatTime(System.currentTimeMillis())
                    + ", until:" + TimeValidator.formatTime(endTime));
            Logger.error(TAG, this.messageId, "over display time");
            if (AppInfo.isPowerSavingMode(context)) {
                reportFailure(context, ErrorCode.POWER_SAVING_MODE, null);
            } else if (AppInfo.isDataSaverMode(context)) {
                reportFailure(context, ErrorCode.DATA_SAVER_MODE, null);
            } else {
                reportFailure(context, ErrorCode.CONSUME_FAIL, null);
            }
            return true;
        }

        return false;
    }

    public boolean isPLink() {
        return pLink;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    /**
     * True for the types "passive", "test" and "marketing". Any other type, null included, returns
     * false.
     */
    public boolean isNonRealTimeType() {
        if ("passive".equals(this.getMarketingType())) {
            return true;
        } else if ("test".equals(this.getMarketingType())) {
            return true;
        } else if ("marketing".equals(this.getMarketingType())) {
            return true;
        }

        return false;
    }

    public boolean isTest() {
        return isTestMessage(getMessageId(), getMarketingType());
    }

    /**
     * Cuts the do-not-disturb window out of the display window. Do-not-disturb off returns the
     * window unchanged. The first branch handles a do-not-disturb start inside the window. The
     * next branch handles only its end inside the window and keeps the window from that end. When
     * do-not-disturb swallows the window start with neither edge inside, the method throws.
     * Otherwise the windows don't overlap and the display window is returned as is.
     */
    public final List<TimeValidator.TimeRange> getDisplayRanges() throws DoNotDisturbException {
        List<TimeValidator.TimeRange> timeRangeList = new ArrayList<>();
        TimeValidator.TimePoint displayStart = getDisplayStart();
        TimeValidator.TimePoint displayEnd = getDisplayEnd();

        TimeValidator.TimePoint doNotDisturbStart = getDoNotDisturbStart();
        TimeValidator.TimePoint doNotDisturbEnd = getDndEnd();

        Logger.info(TAG, getMessageId(), "displayTime in local : [" + displayStart.toString() + "~" + displayEnd.toString()
                + "), doNotDisturbTime : [" + doNotDisturbStart.toString() + "~" + doNotDisturbEnd.toString() + ")");
        if (isDoNotDisturbOff()) {
            timeRangeList.add(new TimeValidator.TimeRange(displayStart, displayEnd));
            Logger.info(TAG, getMessageId(), "doNotDisturbTime is off. display range : " + timeRangeList.get(0).toString());
            return timeRangeList;
        }

        if (TimeValidator.isBetween(displayStart, displayEnd, doNotDisturbStart)) {
            // Do-not-disturb starts inside the window and its end is not strictly inside it, so
            // the window is cut short at the do-not-disturb start.
            if (!isInDisplayRange(displayStart, displayEnd, doNotDisturbEnd)) {
                timeRangeList.add(new TimeValidator.TimeRange(displayStart, doNotDisturbStart));

            } else if (TimeValidator.isBetween(doNotDisturbStart, doNotDisturbEnd, displayStart)) {
                timeRangeList.add(new TimeValidator.TimeRange(doNotDisturbEnd, doNotDisturbStart));
            } else {
                // Do-not-disturb sits inside the window, so there are two ranges around it. The
                // order before/after is relied on by recalculateDisplayTime and
                // calculateShiftedDisplayTime.
                timeRangeList.add(new TimeValidator.TimeRange(displayStart, doNotDisturbStart));
                timeRangeList.add(new TimeValidator.TimeRange(doNotDisturbEnd, displayEnd));
            }
        } else if (isInDisplayRange(displayStart, displayEnd, doNotDisturbEnd)) {
            timeRangeList.add(new TimeValidator.TimeRange(doNotDisturbEnd, displayEnd));
        } else if (TimeValidator.isBetween(doNotDisturbStart, doNotDisturbEnd, displayStart)) {
            Logger.warn(TAG, "display not available after applying doNotDisturbTime");
            throw new DoNotDisturbException();
        } else {
            timeRangeList.add(new TimeValidator.TimeRange(displayStart, displayEnd));
        }
        Logger.info(TAG, getMessageId(), "updated display range : " + timeRangeList.get(0).toString() +
                (timeRangeList.size() == 2 ? ", " + timeRangeList.get(1).toString() : ""));
        return timeRangeList;
    }

    /**
     * Passes the possibly converted display window and the raw do-not-disturb window to
     * TimeValidator.isDisplayable.
     */
    public final boolean isDisplayableAt(long timeInMillis) {
        return TimeValidator.isDisplayable(this.getDisplayStart(), this.getDisplayEnd(), this.getDoNotDisturbStart(),
                this.getDndEnd(), timeInMillis);
    }

    /**
     * Moves the calendar forward by a random amount. The upper bound is the time left until the
     * window ends, wrapped by one day if negative, then capped by randomDisplayLimit minutes and
     * by ttlEndTime minus 30 min. Example: calendar at 19:00:00, window end 21:00, limit 60,
     * ttlEndTime 5 h away. The bound goes 120 min, then 60, and stays 60 because 270 min is
     * larger. No delay is added when 30 min or less remain, which also keeps the bound positive.
     */
    public final void randomizeDisplayTime(Calendar calendar, int displayEndHour, int displayEndMinute, long ttlEndTime, int randomDisplayLimit) {
        if (ttlEndTime - calendar.getTimeInMillis() > (30 * TimeConstants.MINUTE_MILLIS)) {
            long includedMilliSecond = ((displayEndHour - calendar.get(Calendar.HOUR_OF_DAY)) * TimeConstants.HOUR_MILLIS)
                    + ((displayEndMinute - calendar.get(Calendar.MINUTE)) * TimeConstants.MINUTE_MILLIS)
                    - (calendar.get(Calendar.SECOND) * TimeConstants.SECOND_MILLIS);
            if (includedMilliSecond < 0) {
                // Handles a window that ends past midnight. From 23:00 to an end of 01:00 the raw
                // value is -22 h, and adding a day gives 2 h.
                includedMilliSecond = includedMilliSecond + TimeConstants.DAY_MILLIS;
            }
            long randomLimit = randomDisplayLimit * TimeConstants.MINUTE_MILLIS;
            if (randomLimit <= includedMilliSecond) {
                includedMilliSecond = randomLimit;
            }
            if (includedMilliSecond > ttlEndTime - calendar.getTimeInMillis() - (30 * TimeConstants.MINUTE_MILLIS)) {
                includedMilliSecond = (ttlEndTime - calendar.getTimeInMillis()) - (30 * TimeConstants.MINUTE_MILLIS);
            }
            long randomTime = TimeValidator.randomBetween(0, includedMilliSecond);
            calendar.setTimeInMillis(calendar.getTimeInMillis() + randomTime);
            Logger.info(TAG, this.messageId, "random display(s):" + randomTime / TimeConstants.SECOND_MILLIS +
                    ", display(m):" + randomTime / TimeConstants.MINUTE_MILLIS + ", range(m) : [0," + includedMilliSecond / TimeConstants.MINUTE_MILLIS + "]");

        } else {
            Logger.info(TAG, this.messageId, "do not random display. less than 30 min left until ttlEnd");
        }
    }

    /**
     * Test messages and real-time messages are shown at their exact computed time, without a
     * random delay.
     */
    public final boolean shouldRandomDisplay(Context context) {
        if (isTest()) {
            Logger.info(TAG, this.messageId, "skip random display : test message");
            return false;

        } else if (RealTimeStore.getInstance(context).isRealTimeMessage(getMessageId())) {
            Logger.info(TAG, this.messageId, "skip random display : real time marketing");
            return false;
        }
        return true;
    }

    /**
     * Moves the calendar to the window start when its hour and minute are outside the window. If
     * that moment is before startTime or already past, one day is added. Example: at 22:30 with a
     * 09:00–21:00 window, the calendar becomes 09:00 today, which is past, so 09:00 tomorrow. The
     * calendar is changed in place, then randomized against endTime.
     */
    public final long calculateDisplayTime(Context context, TimeValidator.TimePoint displayStart, TimeValidator.TimePoint displayEnd, Calendar calendar) {
        long startTime = getStartTime();
        long endTime = getEndTime();
        int randomDisplayLimit = getRandomDisplayLimit();

        if (!TimeValidator.isInRange(displayStart, displayEnd,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
            TimeValidator.setCalendarTime(calendar, displayStart.getHour(), displayStart.getMinute(), 0);
            // When the calculated time is earlier than the set time
            if (calendar.getTimeInMillis() < startTime || calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.setTimeInMillis(calendar.getTimeInMillis() + TimeConstants.DAY_MILLIS);
            }
        }
        if (shouldRandomDisplay(context)) {
            randomizeDisplayTime(calendar, displayEnd.getHour(), displayEnd.getMinute(), endTime, randomDisplayLimit);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Test messages and ttlMinutes -1 skip the server status check. scheduleStatusCheck then goes
     * straight to scheduling the display.
     */
    public final boolean needsStatusCheck() {
        return !this.isTest() && ttlMinutes != -1;
    }

    /**
     * For a window split by do-not-disturb. When the current time lies between the end of the
     * first range and the end of the second, canIgnoreRange lets the second range be used alone.
     * Otherwise the calendar and the first range's start are moved forward by the gap minutes,
     * which makes one continuous window ending at the second range's end. The result is moved back
     * by the same gap when TimeValidator.isOutOfRange reports it outside the gap.
     */
    public final long calculateShiftedDisplayTime(Context context, TimeValidator.TimeRange before, TimeValidator.TimeRange after, Calendar calendar) {
        if (canIgnoreRange(before, after, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
            Logger.debug(TAG, "can ignore range " + before.toString() + ". calculate display time with range " + after.toString());
            return calculateDisplayTime(context, after.getStart(), after.getEnd(), calendar);
        }

        int shiftedMin = TimeValidator.minutesBetween(before.getEnd(), after.getStart());
        long shifted = shiftedMin * TimeConstants.MINUTE_MILLIS;
        calendar.setTimeInMillis(calendar.getTimeInMillis() + shifted);
        TimeValidator.TimePoint shiftedDisplayStart = TimeValidator.shiftTime(before.getStart(), shifted);
        Logger.debug(TAG, "shift " + before.getStart().toString() + " to " + shiftedDisplayStart.toString() + ". shifted:" + shiftedMin + "(m)");

        long expectedDisplayTime = calculateDisplayTime(context, shiftedDisplayStart, after.getEnd(), calendar);

        if (TimeValidator.isOutOfRange(before.getEnd(), after.getStart(), expectedDisplayTime)) {
            Logger.debug(TAG, "calculated display time is not in display time range. shift time back");
            expectedDisplayTime -= shifted;
        }
        return expectedDisplayTime;
    }

    /**
     * Power-saving and data-saver modes fail at once. Otherwise the shared fail count is read, and
     * raised unless the code is 1002. A 4xx code gives up on the check but still moves to
     * INCOMP_DISPLAY and schedules the display. A count above 3 after the increment does the same
     * with info "C1009_<code>_<network>". Otherwise a retry is scheduled. Example: the first
     * failure takes the count from 0 to 1 and retries after ttl/6.
     */
    public final void handleStatusFailure(Context context, int errorCode) {
        if (AppInfo.isPowerSavingMode(context)) {
            changeToFailed(context, this.messageId, ErrorCode.POWER_SAVING_MODE, null);
            return;

        } else if (AppInfo.isDataSaverMode(context)) {
            changeToFailed(context, this.messageId, ErrorCode.DATA_SAVER_MODE, null);
            return;
        }

        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, this.messageId, "db open fail");
            return;
        }

        try {
            int failCount = db.getMarketingFailCount(this.messageId);
            // Code 1002 retries with the current count, so it does not count toward the limit of
            // 3.
            if (errorCode != 1002) {
                db.setFailCount(this.messageId, ++failCount);
            }

            if (400 <= errorCode && errorCode < 500) {
                db.setState(this.messageId, DisplayStatus.INCOMP_DISPLAY);
                // The count is reset because download and status retries share it, and the display
                // phase starts fresh.
                db.setFailCount(this.messageId, 0);
                FeedbackReporter.report(context, this.messageId, ErrorCode.GET_MARKETING_STATUS_FAIL, "" + errorCode);
                this.sendDisplayEvent(context);

            } else if (failCount > 3) {
                db.setState(this.messageId, DisplayStatus.INCOMP_DISPLAY);
                db.setFailCount(this.messageId, 0);
                String optionalInfo = "C1009" + "_" + errorCode;
                optionalInfo += "_" + AppInfo.getNetworkType(context);

                FeedbackReporter.report(context, this.messageId, ErrorCode.GET_MARKETING_STATUS_FAIL, optionalInfo);
                this.sendDisplayEvent(context);

            } else {
                long retryAt = System.currentTimeMillis() + this.getRetryDelay(failCount);
                Bundle params = new Bundle();
                params.putString("marketing_sub_action", "get_marketing_status");
                AlarmScheduler.schedule(context, new AlarmTask(AlarmType.Action.BASIC, params, this.messageId), retryAt, 0);
            }

        } finally {
            db.close();
        }
    }

    /**
     * A null body, or JSON missing "status", "sts" or "tip", is handled like a failed request with
     * code 1015, which is counted and retried. Status 400 cancels the message, 301 fails it with
     * DISAGREE, and unknown codes retry.
     */
    public final void handleStatusResponse(Context context, String responseBody) {
        if (responseBody == null) {
            this.handleStatusFailure(context, 1015);
            return;
        }

        int code;
        long serverTimestamp;
        int toleranceMinutes;
        try {
            JSONObject json = new JSONObject(responseBody);
            code = json.getInt("status");
            serverTimestamp = json.getLong("sts");
            toleranceMinutes = json.getInt("tip");
        } catch (JSONException e) {
            Logger.error(TAG, this.messageId, "fail to get marketing status. " + e.toString());
            this.handleStatusFailure(context, 1015);
            return;
        }

        switch (code) {
            case 200:
            case 300:
                MessageStore db = MessageStore.getInstance(context);
                if (db != null) {
                    // This clock check only fails when the local clock runs ahead of the server
                    // timestamp "sts" by more than "tip" minutes, or when "sts" is at or after
                    // endTime. Example: sts 10:00, tip 5 and local time 10:07 give 7 min over 5,
                    // so the message fails.
                    if (System.currentTimeMillis() - serverTimestamp > toleranceMinutes * TimeConstants.MINUTE_MILLIS || serverTimestamp >= getEndTime()) {
                        reportFailure(context, ErrorCode.USER_CHANGE_DATE_AND_TIME_ERROR, null);
                        db.close();
                        break;
                    } else {
                        // The status is confirmed, so the state moves to INCOMP_DISPLAY, the
                        // shared fail count is cleared and the display alarm is set for
                        // expectedDisplayTime.
                        db.setState(this.messageId, DisplayStatus.INCOMP_DISPLAY);
                        db.setFailCount(this.messageId, 0);
                        db.close();
                        this.sendDisplayEvent(context);
                    }
                }

                break;
            case 400:
                this.markCanceled(context);
                break;
            case 301:
                changeToFailed(context, this.messageId, ErrorCode.DISAGREE, null);
                break;
            default:
                this.handleStatusFailure(context, 1015);
                break;
        }
    }

    /**
     * True when the given hour and minute lie between the end of the first range and the end of
     * the second. The first range then no longer matters for this calculation.
     */
    public final boolean canIgnoreRange(TimeValidator.TimeRange before, TimeValidator.TimeRange after, int hour, int minute) {
        return TimeValidator.isInRange(before.getEnd(), after.getEnd(), hour, minute);
    }

    /**
     * A 4xx code fails at once and is checked before power-saving and data-saver modes. Codes
     * 1004, 1008 and 1011 also fail at once with info "C<code>". Other codes retry after
     * RESOURCE_RETRY_DELAY while the stored count is below 5. The count climbs 0→5 over five
     * retries, and the sixth failure fails with "C1009_<code>_<network>".
     */
    public final void handleDownloadFailure(Context context, int errorCode) {
        if (400 <= errorCode && errorCode < 500) {
            changeToFailed(context, this.messageId, ErrorCode.DOWNLOAD_FAIL, "" + errorCode);
            return;

        } else if (AppInfo.isPowerSavingMode(context)) {
            changeToFailed(context, this.messageId, ErrorCode.POWER_SAVING_MODE, null);
            return;

        } else if (AppInfo.isDataSaverMode(context)) {
            changeToFailed(context, this.messageId, ErrorCode.DATA_SAVER_MODE, null);
            return;
        }

        switch (errorCode) {
            case 1004:
                changeToFailed(context, this.messageId, ErrorCode.DOWNLOAD_FAIL, "C" + 1004);
                return;
            case 1008:
                changeToFailed(context, this.messageId, ErrorCode.DOWNLOAD_FAIL, "C" + 1008);
                return;
            case 1011:
                changeToFailed(context, this.messageId, ErrorCode.DOWNLOAD_FAIL, "C" + 1011);
                return;
        }

        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, this.messageId, "db open fail");
            return;
        }

        try {
            int failCount = db.getMarketingFailCount(this.messageId);
            if (failCount >= 5) {
                String optionalInfo = "C" + 1009 + "_" + errorCode;
                optionalInfo += "_" + AppInfo.getNetworkType(context);

                changeToFailed(context, this.messageId, ErrorCode.DOWNLOAD_FAIL, optionalInfo);
                // The return inside try still closes the store in finally and skips the retry
                // scheduling below.
                return;
            }

            db.setFailCount(this.messageId, ++failCount);
        } finally {
            db.close();
        }

        // Runs only after the fail count was raised and the store closed, so the next download
        // attempt sees the new count.
        Bundle params = new Bundle();
        params.putString("marketing_sub_action", "download_res");
        AlarmScheduler.schedule(context,
                new AlarmTask(AlarmType.Action.BASIC, params, this.messageId),
                System.currentTimeMillis() + DefaultValues.RESOURCE_RETRY_DELAY,
                0);
    }

    /**
     * When afterDownload is true, as canDisplay passes, the current time is tested. A miss
     * recomputes the time, schedules the display for it and returns false so nothing shows now.
     * When false, as the load and status gates pass, the stored expectedDisplayTime is tested, and
     * a miss recomputes it and returns true so the caller goes on against the new time. Failures
     * are reported here.
     */
    public final boolean checkDisplayable(Context context, boolean afterDownload) {
        if (this.isExpired(context)) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        if (!afterDownload) {
            calendar.setTimeInMillis(this.getExpectedDisplayTime());
        }
        if (isDisplayableAt(calendar.getTimeInMillis())) {
            return true;
        }

        int current_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int current_minute = calendar.get(Calendar.MINUTE);
        Logger.warning(TAG, this.messageId, "not valid display time range. "
                + TimeValidator.formatClock(current_hour, current_minute) + " is not in " + getDisplayStart().toString() + "~" + getDisplayEnd().toString());

        try {
            recalculateDisplayTime(context);
        } catch (DbException exception) {
            reportFailure(context, ErrorCode.CLIENT_INTERNAL_ERROR, "dberror");
            return false;

        } catch (DoNotDisturbException exception) {
            reportFailure(context, ErrorCode.CONSUME_FAIL, "fail_due_to_do_not_disturb_time");
            return false;
        }

        // Checked again because the new time may fall after endTime. isExpired compares endTime to
        // the updated expectedDisplayTime.
        if (isExpired(context)) {
            return false;
        }
        // Checking against the current time: reschedule the display instead of showing now
        if (afterDownload) {
            this.sendDisplayEvent(context);
            return false;
        }
        return true;
    }

    /**
     * The state becomes INCOMP_GET_STATUS_API before loadResource runs, so a parse failure that
     * goes through changeToFailed finds an incomplete state and can record FAILED. The fail count
     * is cleared for the status phase. The screen-on and status-check alarms are set only after a
     * successful load.
     */
    public final void handleResourceDownloaded(Context context, String optionalInfo) {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, this.messageId, "db open fail");
            return;
        }
        db.setState(this.messageId, DisplayStatus.INCOMP_GET_STATUS_API);
        db.setFailCount(this.messageId, 0);
        FeedbackReporter.report(context, this.messageId, ErrorCode.DOWNLOADED, optionalInfo);
        if (loadResource(context)) {
            this.scheduleScreenOnListening(context);
            this.scheduleStatusCheck(context);
        }
        db.close();
    }

    /**
     * Passes once at least getInstallCount of the listed packages are installed. A null list
     * passes. An empty list, or a read error part way through, fails.
     */
    public final boolean checkInstallFilter(Context context) {
        // Relies on filter being non-null. checkFilter tests that before calling this.
        JSONArray installArray = filter.getInstallPackages();
        int installCount = filter.getInstallCount();

        if (installArray == null) {
            Logger.log(TAG, "installArray is null");
            return true;
        }

        try {
            // Counts down by one for each installed package and passes as soon as the count
            // reaches 0 or less. Example: list [a, b, c], count 2, with a and c installed, passes
            // at c. A count of 0 or less still needs one installed package.
            int i;
            for (i = 0; i < installArray.length(); i++) {
                if (AppInfo.isInstalled(context, installArray.getString(i))) {
                    installCount--;
                    if (installCount <= 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "checkFilterInstall exception: " + e.toString());
        }

        return false;
    }

    /**
     * Returns true only when MessageHelper.loadContents completes. Each exception type is reported
     * with its own error code. FileNotFoundException is told apart from other IOExceptions to pick
     * CONTENTS_FILE_ERROR rather than CLIENT_INTERNAL_ERROR, and anything else becomes
     * CLIENT_INTERNAL_ERROR.
     */
    public final boolean loadResource(Context context) {
        try {
            MessageHelper.loadContents(context, this);
            return true;

        } catch (MissingLocaleException exception) {
            Logger.error(TAG, this.messageId, "fail to parse resource. no matched locale");
            reportFailure(context, ErrorCode.LOCALE_NOT_MATCHED, null);

        } catch (InvalidMessageException exception) {
            Logger.error(TAG, this.messageId, "fail to parse resource. not supported type");
            reportFailure(context, ErrorCode.UNSUPPORTED_TYPE, null);

        } catch (InvalidDataException e) {
            Logger.error(TAG, this.messageId, "fail to parse resource. invalid data");
            reportFailure(context, ErrorCode.CONTENTS_FILE_ERROR, null);

        } catch (ConfigException e) {
            Logger.error(TAG, this.messageId, "fail to parse resource");
            reportFailure(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);

        } catch (IOException e) {
            if (e instanceof FileNotFoundException) {
                Logger.error(TAG, this.messageId, "fail to parse resource. file not found" + e.toString());
                reportFailure(context, ErrorCode.CONTENTS_FILE_ERROR, "txt_file_not_found");
            } else {
                Logger.error(TAG, this.messageId, "fail to parse resource. IOException");
                reportFailure(context, ErrorCode.CLIENT_INTERNAL_ERROR, "file_io_error");
            }

        } catch (ApplyException exception) {
            Logger.error(TAG, this.messageId, "fail to parse resource. invalid referrer");
            reportFailure(context, ErrorCode.REFERRER_VALIDATION_FAIL, null);

        } catch (Exception e) {
            Logger.error(TAG, this.messageId, "fail to parse resource." + e.toString());
            reportFailure(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);
        }

        return false;
    }

    /**
     * Mirror of checkInstallFilter: it counts packages that are not installed against
     * getNotInstallCount. A null list passes and an empty list fails.
     */
    public final boolean checkNotInstallFilter(Context context) {
        JSONArray notInstallArray = filter.getNotInstallPackages();
        int notInstallCount = filter.getNotInstallCount();

        if (notInstallArray == null) {
            Logger.log(TAG, "notInstallArray is null");
            return true;
        }

        try {
            int i;
            // Same countdown as checkInstallFilter, but it counts packages that are absent.
            for (i = 0; i < notInstallArray.length(); i++) {
                if (!AppInfo.isInstalled(context, notInstallArray.getString(i))) {
                    notInstallCount--;
                    if (notInstallCount <= 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "checkFilterNotInstall exception: " + e.toString());
        }
        return false;
    }

    /**
     * Stops unless opt-in holds and the stored display time is still valid. The URL and contents
     * info come from contentJson. After download the file is verified. A failed check on a name
     * not ending in "zip" fails at once with WRONG_META_DATA, and a zip is retried through
     * handleDownloadFailure with code 1007. A failed request passes its own error code to the same
     * retry logic.
     */
    public void downloadResource(Context context) {
        if (!canLoadResource(context)) {
            return;
        }
        String downloadUrl;
        String contentsInfo;
        String downloadingPath;
        String destinationPath;

        try {
            Pair<String, String> pair = MessageHelper.resolveContentsPair(context, contentJson);
            downloadUrl = pair.first;
            contentsInfo = pair.second;

            if (TextUtils.isEmpty(downloadUrl)) {
                Logger.error(TAG, this.messageId, "fail to request resource. contents url not found");
                reportFailure(context, ErrorCode.WRONG_META_DATA, "contents_url_not_found");
                return;
            }

            // The file name is the text after the last "/", so "a/b/res.zip" gives "res.zip".
            // Without a slash lastIndexOf gives -1, and the whole URL is used.
            downloadingPath = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            destinationPath = ResourceLoader.getResourcePath(context, this.messageId);

        } catch (JSONException | IndexOutOfBoundsException e) {
            Logger.error(TAG, this.messageId, "fail to request resource. invalid contents url. " + e.toString());
            reportFailure(context, ErrorCode.WRONG_META_DATA, "contents_url_not_found");
            return;
        }

        HttpResponse response = HttpSender.download(context, downloadUrl, downloadingPath, destinationPath, 60);

        // contentsInfo is passed on as the optional info of the DOWNLOADED report.
        if (response.isSuccess()) {
            if (StreamReader.verifyFile(destinationPath, downloadingPath, destinationPath)) {
                this.handleResourceDownloaded(context, contentsInfo);

            } else if (!downloadingPath.toLowerCase().endsWith("zip")) {
                this.reportFailure(context, ErrorCode.WRONG_META_DATA, null);
            } else {
                this.handleDownloadFailure(context, 1007);
            }
        } else {
            this.handleDownloadFailure(context, response.getErrorCode());
        }
    }

    /**
     * A null filter passes. The install check runs before the not-install check, and the first one
     * that fails reports its own error code.
     */
    public final boolean checkFilter(Context context) {
        if (this.filter == null) {
            Logger.log(TAG, "mFilter is null");
            return true;
        }

        if (!this.checkInstallFilter(context)) {
            this.reportFailure(context, ErrorCode.INSTALL_CHECK_FAIL, null);
            return false;
        }

        if (!this.checkNotInstallFilter(context)) {
            this.reportFailure(context, ErrorCode.NOT_INSTALL_CHECK_FAIL, null);
            return false;
        }

        return true;
    }

    /**
     * Needs the same gate as downloading, plus an app id. The pid is the stored uid only for
     * user-based setups and null otherwise. A successful response goes to handleStatusResponse,
     * and a failed one to handleStatusFailure with the transport error code.
     */
    public void requestMarketingStatus(Context context) {
        if (!canRequestStatus(context)) {
            return;
        }

        String appid = SmpCache.getInstance().getAppId(context);
        String pid = SmpCache.getInstance().isUserBased(context) ? SmpPreferences.getInstance(context).getUid() : null;
        if (TextUtils.isEmpty(appid)) {
            Logger.error(TAG, this.messageId, "fail to get marketing status. appid null");
            reportFailure(context, ErrorCode.CLIENT_INTERNAL_ERROR, "appid_error");
            return;
        }

        HttpResponse response = HttpSender.request(context, new UploadRequest(this.messageId, appid, pid), 60);

        if (response.isSuccess()) {
            this.handleStatusResponse(context, response.getBody());
        } else {
            this.handleStatusFailure(context, response.getErrorCode());
        }
    }

    /**
     * Test messages and capping that is off pass. Each window counts displays within the last
     * capDays days or capHours hours and fails at the limit. Example: capDays 1 and capDayLimit 3
     * with three displays in the past 24 h fail with FC_LIMIT_OVER. If the store can't be opened,
     * capping passes.
     */
    public final boolean checkFrequencyCapping(Context context) {
        if (this.isTest() || this.isFrequencyCappingOff()) {
            return true;
        }

        MessageStore db = MessageStore.getInstance(context);
        if (db != null) {
            try {
                if (db.countMarketingDisplayedSince(this.capDays * TimeConstants.DAY_MILLIS) >= this.capDayLimit) {
                    Logger.warning(TAG, this.messageId, "over frequency capping rule(day)");
                    reportFailure(context, ErrorCode.FC_LIMIT_OVER, null);
                    return false;
                }
                if (db.countMarketingDisplayedSince(this.capHours * TimeConstants.HOUR_MILLIS) >= this.capHourLimit) {
                    Logger.warning(TAG, this.messageId, "over frequency capping rule(hour)");
                    reportFailure(context, ErrorCode.FC_LIMIT_OVER, null);
                    return false;
                }
            } finally {
                db.close();
            }
        }

        return true;
    }

    /**
     * Schedules the first display at expectedDisplayTime. Every path that reaches INCOMP_DISPLAY
     * ends here.
     */
    public void sendDisplayEvent(Context context) {
        Bundle params = new Bundle();
        params.putString("marketing_sub_action", "display");
        params.putBoolean("is_first_display", true);
        AlarmScheduler.schedule(context,
                new AlarmTask(AlarmType.Action.BASIC, params, this.messageId),
                this.expectedDisplayTime,
                0);
    }

    /**
     * type selects the channel read from SmpPreferences. A disabled channel or a channel that was
     * never created is reported and returns false.
     */
    public boolean checkNotificationEnabled(Context context, int type) {
        boolean enabled = true;
        try {
            boolean isDisabled = AppInfo.isNotificationDisabled(context, SmpPreferences.getInstance(context).getChannel(type));
            if (isDisabled) {
                Logger.error(TAG, this.getMessageId(), "cannot show notification : disabled notification option");
                this.reportFailure(context, ErrorCode.DISABLE_NOTI_OPTION, null);
                enabled = false;
            }
        } catch (NotificationException exception) {
            Logger.error(TAG, this.getMessageId(), "cannot show notification : channel not created" );
            this.reportFailure(context, ErrorCode.PUSH_CHANNEL_NOT_CREATED, null);
            enabled = false;
        }
        return enabled;
    }

    /**
     * With no status check, the message skips the status phase, becomes INCOMP_DISPLAY directly
     * and schedules its display.
     */
    public void scheduleStatusCheck(Context context) {
        if (this.needsStatusCheck()) {
            Bundle params = new Bundle();
            params.putString("marketing_sub_action", "get_marketing_status");
            AlarmScheduler.schedule(context, new AlarmTask(AlarmType.Action.BASIC, params, this.messageId), this.getStatusCheckTime(), 0);

        } else {
            Logger.log(TAG, "skip get status");
            MessageStore db = MessageStore.getInstance(context);
            if (db == null) {
                Logger.error(TAG, this.messageId, "db open fail");
                return;
            }
            db.setState(this.messageId, DisplayStatus.INCOMP_DISPLAY);
            db.close();
            this.sendDisplayEvent(context);
        }
    }

    /**
     * Only type "marketing" is gated. The integrated opt-in policy with a stored uid bypasses the
     * device opt-in flag. Otherwise opt-out reports DISAGREE and returns false.
     */
    public final boolean checkOptIn(Context context) {
        if ("marketing".equals(this.getMarketingType())) {
            SmpPreferences pref = SmpPreferences.getInstance(context);
            if (OptInPolicy.INTEGRATED_BASED.equals(pref.getOptInPolicy())
                    && !TextUtils.isEmpty(pref.getUid())) {

                Logger.info(TAG, this.messageId, "account based opt-in. skip checking opt in");
                return true;
            }

            boolean isOptIn = pref.isOptIn();
            if (!isOptIn) {
                Logger.warning(TAG, this.messageId, "fail to display. currently opt out.");
                this.reportFailure(context, ErrorCode.DISAGREE, null);
            }

            return isOptIn;
        }
        return true;
    }

    /**
     * Skipped when disabled or when the display time has passed. The bundle carries the converted
     * display window and the raw do-not-disturb window as hour and minute pairs, plus the display
     * time as "screen_on_end_time". The SCREEN_ON alarm fires at getScreenOnListenTime().
     */
    public void scheduleScreenOnListening(Context context) {
        if (this.screenOnMinutes <= 0) {
            return;
        } else if (getExpectedDisplayTime() < System.currentTimeMillis()) {
            Logger.notice(TAG, "already display time. skip screen on listening");
            return;
        }

        TimeValidator.TimePoint displayStart = getDisplayStart();
        TimeValidator.TimePoint displayEnd = getDisplayEnd();
        TimeValidator.TimePoint doNotDisturbStart = getDoNotDisturbStart();
        TimeValidator.TimePoint doNotDisturbEnd = getDndEnd();
        Bundle params = new Bundle();
        params.putString("marketing_sub_action", "listening_start");
        params.putInt("display_start_hour", displayStart.getHour());
        params.putInt("display_start_min", displayStart.getMinute());
        params.putInt("display_end_hour", displayEnd.getHour());
        params.putInt("display_end_min", displayEnd.getMinute());
        params.putInt("do_not_disturb_start_hour", doNotDisturbStart.getHour());
        params.putInt("do_not_disturb_start_min", doNotDisturbStart.getMinute());
        params.putInt("do_not_disturb_end_hour", doNotDisturbEnd.getHour());
        params.putInt("do_not_disturb_end_min", doNotDisturbEnd.getMinute());
        params.putLong("screen_on_end_time", this.getExpectedDisplayTime());
        AlarmScheduler.schedule(context, new AlarmTask(AlarmType.Action.SCREEN_ON, params, this.messageId), getScreenOnListenTime(), 0);
    }

    /**
     * The shown notice is cleared before the DISPLAYED test, and only a displayed message is moved
     * to GONE; its notification stays in place.
     */
    public void clear(Context context) {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.warn(TAG, "fail to clear. db open fail");
            return;
        }

        PushNotifier pushNotifier = PushNotifier.createNotifier(this.getNotificationChannel());
        if (pushNotifier != null) {
            pushNotifier.clearNotice(context, this.getDisplayId());
        }

        if (DisplayStatus.DISPLAYED.equals(db.getMarketingState(this.messageId))) {
            changeToGone(context, this.messageId, false);
        }

        db.close();
    }

    public void setTtlMinutes(int ttlMinutes) {
        this.ttlMinutes = ttlMinutes;
    }

    /**
     * With checkConditions false every gate is skipped. Otherwise canDisplay must pass. A message
     * already marked displayed is not reloaded. checkConditions is also passed on in the
     * DisplayRecord.
     */
    public void display(Context context, boolean checkConditions) {
        if (!checkConditions || canDisplay(context)) {
            PushNotifier pushNotifier = PushNotifier.createNotifier(this.notificationChannel);
            if (pushNotifier == null) {
                Logger.error(TAG, this.messageId, "fail to display. displaymanager null");
                reportFailure(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);
                return;
            }
            if (isDisplayed() || loadResource(context)) {
                pushNotifier.handleNotice(context, toBundle(),
                        new DisplayRecord(getMessageId(), getDisplayLimitTime(), checkConditions));
            }
        }
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /**
     * The checks run in order: opt-in, capping, displayability, then the install filter. && stops
     * at the first check that fails, so later checks and their failure reports do not run. A false
     * from checkDisplayable may only mean the display was rescheduled.
     */
    public boolean canDisplay(Context context) {
        if (checkOptIn(context) && checkFrequencyCapping(context)) {
            if (checkDisplayable(context, true) && checkFilter(context)) {
                return true;
            }
        }
        return false;
    }

    public void setDisplayLimitTime(long displayLimitTime) {
        this.displayLimitTime = displayLimitTime;
    }

    /**
     * Passes afterDownload false, so a display time moved by recalculation is accepted and the
     * status request goes ahead.
     */
    public boolean canRequestStatus(Context context) {
        return checkOptIn(context) && checkDisplayable(context, false);
    }

    public void setContentJson(JSONObject contentJson) {
        this.contentJson = contentJson;
    }

    public boolean canLoadResource(Context context) {
        return checkOptIn(context) && checkDisplayable(context, false);
    }

    public void setDisplayEnd(TimeValidator.TimePoint displayEnd) {
        this.displayEndHour = displayEnd.getHour();
        this.displayEndMinute = displayEnd.getMinute();
    }

    /**
     * Sets the display time to now before reading the state, so the display alarm set later fires
     * at once. The store is closed before branching because requestMarketingStatus and display
     * open their own. Only INCOMP_GET_STATUS_API and INCOMP_DISPLAY are acted on.
     */
    public void forceDisplay(Context context) throws DbException {
        Logger.info(TAG, this.messageId, "force display");
        updateExpectedDisplayTime(context, System.currentTimeMillis());
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, this.messageId, "forceDisplay. db open fail");
            throw new DbException();
        }
        DisplayStatus currentStatus = db.getMarketingState(this.messageId);
        db.close();
        if (DisplayStatus.INCOMP_GET_STATUS_API.equals(currentStatus)) {
            requestMarketingStatus(context);
        } else if (DisplayStatus.INCOMP_DISPLAY.equals(currentStatus)) {
            display(context, true);
        } else {
            Logger.verbose(TAG, "forceDisplay. state not supported : " + currentStatus);
        }
    }

    public void setDisplayStart(TimeValidator.TimePoint displayStart) {
        this.displayStartHour = displayStart.getHour();
        this.displayStartMinute = displayStart.getMinute();
    }

    public void setDndEnd(TimeValidator.TimePoint dndEnd) {
        this.dndEndHour = dndEnd.getHour();
        this.dndEndMinute = dndEnd.getMinute();
    }

    public void setDndStart(TimeValidator.TimePoint dndStart) {
        this.dndStartHour = dndStart.getHour();
        this.dndStartMinute = dndStart.getMinute();
    }

    public int getChannelType() {
        return channelType;
    }

    /**
     * Same "local" conversion as getStartTime and getEndTime.
     */
    public long getDisplayLimitTime() {
        return isLocalTimeZone() ? TimeValidator.toLocalTime(displayLimitTime) : displayLimitTime;
    }

    public int getDisplayId() {
        return displayId;
    }

    /**
     * The field is set before the store write. If the write fails and DbException is thrown, the
     * in-memory value still holds the new time.
     */
    public final void updateExpectedDisplayTime(Context context, long expectedDisplayTime) throws DbException {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            Logger.error(TAG, this.messageId, "updateExpectedDisplayTime. db open fail");
            throw new DbException();
        }

        try {
            setExpectedDisplayTime(expectedDisplayTime);
            boolean isUpdated = db.setExpectedDisplayTime(this.messageId, expectedDisplayTime);
            if (!isUpdated) {
                Logger.error(TAG, this.messageId, "updateExpectedDisplayTime. update fail");
                throw new DbException();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Only the id, display id, channel type and the p_link flag go to the notifier.
     */
    public Bundle toBundle() {
        Bundle params = new Bundle();
        params.putString("mid", this.getMessageId());
        params.putInt("displayid", this.getDisplayId());
        params.putInt("channel_type", this.getChannelType());
        params.putBoolean("p_link", this.isPLink());
        return params;
    }

    public void setExpectedDisplayTime(long expectedDisplayTime) {
        this.expectedDisplayTime = expectedDisplayTime;
    }

    /**
     * A "local" message keeps its stored hour and minute. Any other time-zone type goes through
     * TimeValidator.toTimePoint. The setters store hour and minute as given.
     */
    public TimeValidator.TimePoint getDisplayEnd() {
        return isLocalTimeZone() ? new TimeValidator.TimePoint(displayEndHour, displayEndMinute) :
                TimeValidator.toTimePoint(displayEndHour, displayEndMinute);
    }

    public void setFeedbackDispersionMax(int feedbackDispersionMax) {
        this.feedbackDispersionMax = feedbackDispersionMax;
    }

    public void setFeedbackDispersionMin(int feedbackDispersionMin) {
        this.feedbackDispersionMin = feedbackDispersionMin;
    }

    public TimeValidator.TimePoint getDisplayStart() {
        return isLocalTimeZone() ? new TimeValidator.TimePoint(displayStartHour, displayStartMinute)
                : TimeValidator.toTimePoint(displayStartHour, displayStartMinute);
    }

    /**
     * Returned raw like the do-not-disturb start, so do-not-disturb is never time-zone converted.
     */
    public TimeValidator.TimePoint getDndEnd() {
        return new TimeValidator.TimePoint(dndEndHour, dndEndMinute);
    }

    public void setFilter(PayloadHolder filter) {
        this.filter = filter;
    }
}
