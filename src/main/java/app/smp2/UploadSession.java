package app.smp2;

import android.content.Context;

import app.db.MessageStore;

/**
 * The app-start and session rows an upload carries: removed once uploaded; on a failure their
 * fail counts rise, and rows failed more than MAX_RETRY times are dropped.
 */
public final class UploadSession {
    static final int MAX_RETRY = 3;

    private UploadSession() {
    }

    public static void markUploaded(Context context) {
        MessageStore db = MessageStore.getInstance(context);
        if (db != null) {
            db.deleteAllAppStarts();
            db.deleteAllSessions();
            db.close();
        }
    }

    public static void handleFailure(Context context) {
        MessageStore db = MessageStore.getInstance(context);
        if (db != null) {
            db.incrementAppStartFail();
            db.incrementSessionFail();
            db.deleteAppStartsAboveRetry(MAX_RETRY);
            db.deleteSessionsAboveRetry(MAX_RETRY);
            db.close();
        }
    }
}
