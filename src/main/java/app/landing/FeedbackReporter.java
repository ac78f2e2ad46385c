package app.landing;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.MessageStore;
import app.smp2.ClientsUploadManager;
import common.ErrorCode;
import common.Logger;

/** Feedback of marketing messages: rows in the feedback table, sent with the next client upload. */
public final class FeedbackReporter {
    private static final String TAG = "FeedbackReporter";

    private FeedbackReporter() {
    }

    /** Stores the feedback and schedules the upload that carries it. */
    public static void report(Context context, String mid, ErrorCode code, String detail) {
        if (add(context, mid, code, detail)) {
            ClientsUploadManager.scheduleFeedbackUpload(context, mid);
        }
    }

    public static void addFeedback(Context context, String mid, ErrorCode code, String detail) {
        report(context, mid, code, detail);
    }

    /** A debug record, sent with whatever upload comes next. */
    public static void reportDebug(Context context, String mid, ErrorCode code, String record) {
        add(context, mid, code, record);
    }

    private static boolean add(Context context, String mid, ErrorCode code, String detail) {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            return false;
        }
        try {
            Logger.info(TAG, mid, "feedback " + code + (detail == null ? "" : " " + detail));
            return db.addFeedback(mid, code, detail);
        } finally {
            db.close();
        }
    }

    /** Removes the feedback an upload delivered: the upload's "marketing" section. */
    public static void sendFeedback(Context context, JSONArray marketing) {
        if (marketing == null || marketing.length() == 0) {
            return;
        }
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            return;
        }
        try {
            for (int i = 0; i < marketing.length(); i++) {
                JSONObject item = marketing.getJSONObject(i);
                db.deleteFeedbacks(item.getString("mid"), item.getJSONArray("feedback"));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "fail to remove sent feedback. " + e);
        } finally {
            db.close();
        }
    }

    /** True while feedback waits to be sent. */
    public static boolean isFeedbackEnabled(Context context) {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            return false;
        }
        try {
            return !db.getPendingFeedbacks().isEmpty();
        } finally {
            db.close();
        }
    }
}
