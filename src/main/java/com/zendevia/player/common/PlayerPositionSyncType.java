/*
 * Marker types for position syncing: Regular, plus two ReSyncRequireOnClose variants that differ
 * on whether the sync must run immediately.
 */
package com.zendevia.player.common;

import org.jetbrains.annotations.NotNull;

public interface PlayerPositionSyncType {

    /**
     * Groups both close variants so one instanceof check matches either of them.
     */
    interface ReSyncRequireOnClose extends PlayerPositionSyncType {
        public static final class NeedsImmediateSync implements ReSyncRequireOnClose {
            @NotNull
            public final static NeedsImmediateSync INSTANCE = new NeedsImmediateSync();

            /**
             * The private constructor leaves INSTANCE as the only instance of this class, so
             * values can be compared by reference.
             */
            private NeedsImmediateSync() {
            }
        }

        public static final class NoNeedImmediateSync implements ReSyncRequireOnClose {
            @NotNull
            public final static NoNeedImmediateSync INSTANCE = new NoNeedImmediateSync();

            private NoNeedImmediateSync() {
            }
        }
    }

    public static final class Regular implements PlayerPositionSyncType {
        @NotNull
        public final static Regular INSTANCE = new Regular();

        private Regular() {
        }
    }
}
