package common;

/** Durations in milliseconds. */
public final class TimeConstants {
    public static final long SECOND_MILLIS = 1000L;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long MINUTE = MINUTE_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    /** How long sent feedback stays pending before it is sent again. */
    public static final long FEEDBACK_PERIOD_MILLIS = DAY_MILLIS;
    /** Delay of the first client upload after init. */
    public static final long INIT_UPLOAD_DELAY = 10 * SECOND_MILLIS;
    /** Delay before a failed upload is tried again. */
    public static final long RETRY_DELAY_MILLIS = 30 * MINUTE_MILLIS;

    private TimeConstants() {
    }
}
