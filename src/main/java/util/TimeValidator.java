package util;

import common.TimeConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Clock times of a day (hour, minute) and ranges of them, which may run past midnight
 * (21:00 to 8:00). A range holds its start and its end.
 */
public final class TimeValidator {
    private static final int DAY_MINUTES = 24 * 60;
    private static final Random RANDOM = new Random();

    private TimeValidator() {
    }

    public static class TimePoint {
        private final int hour;
        private final int minute;

        public TimePoint(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        int minutes() {
            return hour * 60 + minute;
        }

        @Override
        public String toString() {
            return formatClock(hour, minute);
        }
    }

    public static class TimeRange {
        private final TimePoint start;
        private final TimePoint end;

        public TimeRange(TimePoint start, TimePoint end) {
            this.start = start;
            this.end = end;
        }

        public TimePoint getStart() {
            return start;
        }

        public TimePoint getEnd() {
            return end;
        }

        @Override
        public String toString() {
            return start + "~" + end;
        }
    }

    public static boolean isInvalidHour(int hour) {
        return hour < 0 || hour > 23;
    }

    public static boolean isInvalidMinute(int minute) {
        return minute < 0 || minute > 59;
    }

    private static boolean between(int start, int end, int point) {
        return start <= end ? point >= start && point <= end : point >= start || point <= end;
    }

    /** True when the point lies in the range from start to end. */
    public static boolean isBetween(TimePoint start, TimePoint end, TimePoint point) {
        return between(start.minutes(), end.minutes(), point.minutes());
    }

    public static boolean isInRange(TimePoint start, TimePoint end, int hour, int minute) {
        return between(start.minutes(), end.minutes(), hour * 60 + minute);
    }

    public static boolean isEqual(TimePoint a, TimePoint b) {
        return a.minutes() == b.minutes();
    }

    private static TimePoint clockOf(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return new TimePoint(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** True when the local clock time of the moment lies strictly inside the gap from start to end. */
    public static boolean isOutOfRange(TimePoint start, TimePoint end, long timeMillis) {
        TimePoint at = clockOf(timeMillis);
        return isBetween(start, end, at) && !isEqual(start, at) && !isEqual(end, at);
    }

    /** In the display range and, when do-not-disturb is set (hour not -1), outside it. */
    public static boolean isDisplayable(TimePoint displayStart, TimePoint displayEnd, TimePoint dndStart,
                                        TimePoint dndEnd, long timeMillis) {
        TimePoint at = clockOf(timeMillis);
        if (!isBetween(displayStart, displayEnd, at)) {
            return false;
        }
        return dndStart.getHour() == -1 || !isBetween(dndStart, dndEnd, at) || isEqual(dndEnd, at);
    }

    /** Minutes from a forward to b, within a day. */
    public static int minutesBetween(TimePoint a, TimePoint b) {
        return ((b.minutes() - a.minutes()) % DAY_MINUTES + DAY_MINUTES) % DAY_MINUTES;
    }

    public static TimePoint shiftTime(TimePoint point, long millis) {
        int m = (int) (((point.minutes() + millis / TimeConstants.MINUTE_MILLIS) % DAY_MINUTES + DAY_MINUTES) % DAY_MINUTES);
        return new TimePoint(m / 60, m % 60);
    }

    /** A UTC clock time as this device's local clock time. */
    public static TimePoint toTimePoint(int utcHour, int utcMinute) {
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        int m = ((utcHour * 60 + utcMinute + offset) % DAY_MINUTES + DAY_MINUTES) % DAY_MINUTES;
        return new TimePoint(m / 60, m % 60);
    }

    /** A time written as local wall-clock in UTC millis, as the real moment in this time zone. */
    public static long toLocalTime(long wallClockMillis) {
        return wallClockMillis - TimeZone.getDefault().getOffset(wallClockMillis);
    }

    public static void setCalendarTime(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** A random value from min to max, both included. */
    public static long randomBetween(long min, long max) {
        if (max <= min) {
            return min;
        }
        return min + (long) (RANDOM.nextDouble() * (max - min + 1));
    }

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    public static String formatClock(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
