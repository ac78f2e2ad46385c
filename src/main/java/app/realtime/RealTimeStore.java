package app.realtime;

import android.content.Context;

/** Real-time messages, shown without a random delay. No message is marked real time here. */
public final class RealTimeStore {
    private RealTimeStore() {
    }

    public static RealTimeStore getInstance(Context context) {
        return new RealTimeStore();
    }

    public boolean isRealTimeMessage(String mid) {
        return false;
    }
}
