/*
 * Parses a decimal string into a Long, returning null instead of throwing on bad or out-of-range
 * input, and orders two longs. Characters go through the nested DigitTable, which maps bases up to
 * 36, but parse accepts only values below ten.
 */
package app.parse;

import app.util.StringUtils;

import java.util.Arrays;

public final class LongParser {
    public static int compare(long x, long y) {
        if (x < y) {
            return -1;
        } else if (x > y) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only the blank check uses trimmed text; digits are read from s as given, so a space or any
     * non-digit after one optional leading '-' gives null.
     */
    public static Long parse(String s) {
        if (StringUtils.trim(s).isEmpty()) {
            return null;
        }
        boolean negativeNumber = false;
        int i = 0;
        if (s.charAt(0) == '-') {
            negativeNumber = true;
            i = 1;
        }
        if (i == s.length()) {
            return null;
        }
        final int MAX_VALUE = 10;
        int digit = DigitTable.digitValue(s.charAt(i++));
        if (digit < 0 || digit >= MAX_VALUE) {
            return null;
        }
        // Accumulate as a negative value so that Long.MIN_VALUE can be represented.
        long result = -digit;
        while (i < s.length()) {
            digit = DigitTable.digitValue(s.charAt(i++));
            if (digit < 0 || digit >= MAX_VALUE) {
                return null;
            } else {
                // Long.MIN_VALUE / 10 is -922337203685477580, and anything below it would overflow
                // when multiplied by ten.
                final long minResultValue = Long.MIN_VALUE / MAX_VALUE;
                if (result < minResultValue) {
                    return null;
                } else {
                    result *= MAX_VALUE;
                }
            }
            final long min = result - digit;
            // Subtracting the digit wraps to a larger value only on overflow, e.g.
            // "-9223372036854775809" fails here.
            if (min > result) {
                return null;
            } else {
                result = min;
            }
        }
        if (!negativeNumber) {
            // MIN_VALUE has no positive counterpart, so "9223372036854775808" passes the loop but
            // returns null here.
            if (result != Long.MIN_VALUE) {
                result = -result;
            } else {
                return null;
            }
        }
        return result;
    }

    public static final class DigitTable {
        /**
         * Indexed by ASCII code: '0'-'9' hold 0-9, letters of either case 10-35, every other entry
         * -1.
         */
        public static final byte[] DIGIT_VALUES = createDigitValues();

        private static byte[] createDigitValues() {
            byte[] byteArray = new byte[128];
            Arrays.fill(byteArray, (byte) -1);
            for (int i = 0; i <= 9; i++) {
                byteArray['0' + i] = (byte) i;
            }
            for (int i = 0; i < 26; i++) {
                final byte value = (byte) (10 + i);
                byteArray['A' + i] = value;
                byteArray['a' + i] = value;
            }
            return byteArray;
        }

        public static int digitValue(char c) {
            if (c < 128) {
                return DIGIT_VALUES[c];
            } else {
                return -1;
            }
        }
    }
}
