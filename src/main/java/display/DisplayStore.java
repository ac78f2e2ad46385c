package display;

import android.content.Context;

/** The display id of the popup on screen; -1 for none. */
public final class DisplayStore {
    private static DisplayStore instance;
    private int displayedId = -1;

    private DisplayStore() {
    }

    public static synchronized DisplayStore getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayStore();
        }
        return instance;
    }

    public synchronized int getDisplayedId() {
        return displayedId;
    }

    /** Sets the id on screen (-1 when it goes). */
    public synchronized void setDisplayedId(int id) {
        displayedId = id;
    }
}
