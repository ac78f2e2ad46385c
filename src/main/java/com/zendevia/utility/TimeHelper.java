/*
 * Declares current-time reads, one as a long and two as strings, plus long-to-string conversion.
 */
package com.zendevia.utility;

import org.jetbrains.annotations.NotNull;

public interface TimeHelper {
    long getNowTimeMillis();

    @NotNull
    String getNowTimeISO();

    @NotNull
    String getNowTimeISOLocal();

    @NotNull
    String millisToIso(long millis);
}
