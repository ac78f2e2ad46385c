/*
 * Holds a single shared, mutable list of LivestreamPlayerInitializer objects, reachable through
 * INSTANCE.
 */
package com.torbedex.bridge.utils;

import com.zendevia.livestream.LivestreamPlayerInitializer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FWLiveStreamUtil {
    @NotNull
    public static final FWLiveStreamUtil INSTANCE = new FWLiveStreamUtil();
    @NotNull
    private static final List<LivestreamPlayerInitializer> livestreamPlayerInitializerList = new ArrayList<>();

    private FWLiveStreamUtil() {
    }

    @NotNull
    public final List<LivestreamPlayerInitializer> getLivestreamPlayerInitializerList() {
        // Returns the list itself rather than a copy, so callers add or remove initializers on it
        // directly; it starts empty.
        return livestreamPlayerInitializerList;
    }

}
