package app.util;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** s without leading and trailing whitespace. */
    public static String trim(String s) {
        return s.trim();
    }
}
