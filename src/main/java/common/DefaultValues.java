package common;

import java.util.Arrays;
import java.util.List;

/** Defaults and accepted ranges of marketing messages. */
public final class DefaultValues {
    /** Do-not-disturb hours when a message gives none: -1, -1 is off. */
    public static final List<Integer> DEFAULT_DND_HOUR_RANGE = Arrays.asList(-1, -1);
    public static final List<Integer> DEFAULT_MINUTE_RANGE = Arrays.asList(0, 0);
    public static final long RESOURCE_RETRY_DELAY = TimeConstants.HOUR_MILLIS;
    public static final long RETRY_DISPLAY_DELAY = 10 * TimeConstants.MINUTE_MILLIS;
    public static final long CHECK_NOTIFICATION_CLEARED_DELAY = TimeConstants.HOUR_MILLIS;

    private DefaultValues() {
    }

    /** Notification types: folded 1 basic, 2 banner, 3 flipper; expanded 1 none, 2 big picture, 3 none, 4 big text, 5 flipper. */
    public static final class RangeChecker {
        public static boolean isValidType(int fType, int eType) {
            return fType >= 1 && fType <= 3 && eType >= 1 && eType <= 5;
        }

        public static boolean isSupportedType(int fType, int eType) {
            return isValidType(fType, eType);
        }
    }

    /** Popup templates 1 to 4. */
    public static final class TemplateTypes {
        public static boolean isSupported(int type) {
            return type >= 1 && type <= 4;
        }
    }
}
