/*
 * Every public method funnels into one private method that calls android.util.Log.println, so the
 * many entry points differ only in the level they pass and in whether they carry a message id. The
 * only shared state is the enabled switch. Any thread may flip it at any time, and no call order
 * is needed: logging works before setEnabled is ever called.
 */
package common;

import android.util.Log;

/**
 * The SMP SDK's log, under the tag "SMP_" + class tag. Each level takes (tag, msg) or
 * (tag, mid, msg); the per-message names all mean (tag, mid, msg). Levels below warn are written
 * only while enabled.
 */
public final class Logger {
    /**
     * Volatile so that a change made on one thread is seen by logging calls on other threads. It
     * starts true, so output below warn is written until it is turned off.
     */
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    private static void out(int level, String tag, String mid, String msg) {
        // Android levels are ordered VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. With the switch
        // off, info (4) is dropped and warn (5) is still written.
        if (level < Log.WARN && !enabled) {
            return;
        }
        // A call with tag "Card", mid "m1" and msg "shown" is written under the tag "SMP_Card" as
        // "[m1] shown". A null msg is written as the text "null" in both branches.
        Log.println(level, "SMP_" + tag, mid == null ? String.valueOf(msg) : "[" + mid + "] " + msg);
    }

    /**
     * The two-argument forms pass a null mid, so their text gets no bracketed prefix.
     */
    public static void verbose(String tag, String msg) { out(Log.VERBOSE, tag, null, msg); }
    public static void verbose(String tag, String mid, String msg) { out(Log.VERBOSE, tag, mid, msg); }
    public static void v(String tag, String msg) { out(Log.VERBOSE, tag, null, msg); }
    public static void v(String tag, String mid, String msg) { out(Log.VERBOSE, tag, mid, msg); }
    /**
     * trace writes at VERBOSE.
     */
    public static void trace(String tag, String msg) { out(Log.VERBOSE, tag, null, msg); }
    /**
     * log writes at DEBUG, the same as debug and d.
     */
    public static void log(String tag, String msg) { out(Log.DEBUG, tag, null, msg); }
    public static void debug(String tag, String msg) { out(Log.DEBUG, tag, null, msg); }
    public static void debug(String tag, String mid, String msg) { out(Log.DEBUG, tag, mid, msg); }
    public static void d(String tag, String msg) { out(Log.DEBUG, tag, null, msg); }
    public static void d(String tag, String mid, String msg) { out(Log.DEBUG, tag, mid, msg); }
    public static void debugFor(String tag, String mid, String msg) { out(Log.DEBUG, tag, mid, msg); }
    public static void info(String tag, String msg) { out(Log.INFO, tag, null, msg); }
    public static void info(String tag, String mid, String msg) { out(Log.INFO, tag, mid, msg); }
    public static void i(String tag, String msg) { out(Log.INFO, tag, null, msg); }
    public static void i(String tag, String mid, String msg) { out(Log.INFO, tag, mid, msg); }
    /**
     * notice writes at INFO.
     */
    public static void notice(String tag, String msg) { out(Log.INFO, tag, null, msg); }
    public static void infoFor(String tag, String mid, String msg) { out(Log.INFO, tag, mid, msg); }
    public static void infoForMessage(String tag, String mid, String msg) { out(Log.INFO, tag, mid, msg); }
    public static void messageInfo(String tag, String mid, String msg) { out(Log.INFO, tag, mid, msg); }
    public static void warn(String tag, String msg) { out(Log.WARN, tag, null, msg); }
    public static void warn(String tag, String mid, String msg) { out(Log.WARN, tag, mid, msg); }
    public static void warning(String tag, String msg) { out(Log.WARN, tag, null, msg); }
    public static void w(String tag, String msg) { out(Log.WARN, tag, null, msg); }
    public static void w(String tag, String mid, String msg) { out(Log.WARN, tag, mid, msg); }
    public static void warnFor(String tag, String mid, String msg) { out(Log.WARN, tag, mid, msg); }
    public static void warnForMessage(String tag, String mid, String msg) { out(Log.WARN, tag, mid, msg); }
    public static void error(String tag, String msg) { out(Log.ERROR, tag, null, msg); }
    public static void error(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
    public static void e(String tag, String msg) { out(Log.ERROR, tag, null, msg); }
    public static void e(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
    /**
     * fault and logError write at ERROR, so the debug switch never suppresses them.
     */
    public static void fault(String tag, String msg) { out(Log.ERROR, tag, null, msg); }
    public static void logError(String tag, String msg) { out(Log.ERROR, tag, null, msg); }
    public static void errorFor(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
    public static void errorForMessage(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
    public static void messageError(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
    /**
     * logFailure and logWebFailure also write at ERROR and differ from errorFor only in name.
     */
    public static void logFailure(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
    public static void logWebFailure(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
    /**
     * These overloads with a mid keep the same levels as their two-argument namesakes above:
     * warning at WARN, notice at INFO, trace at VERBOSE, log at DEBUG and fault at ERROR.
     */
    public static void warning(String tag, String mid, String msg) { out(Log.WARN, tag, mid, msg); }
    public static void notice(String tag, String mid, String msg) { out(Log.INFO, tag, mid, msg); }
    public static void trace(String tag, String mid, String msg) { out(Log.VERBOSE, tag, mid, msg); }
    public static void log(String tag, String mid, String msg) { out(Log.DEBUG, tag, mid, msg); }
    public static void fault(String tag, String mid, String msg) { out(Log.ERROR, tag, mid, msg); }
}
