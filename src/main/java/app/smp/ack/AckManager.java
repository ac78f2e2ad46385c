/*
 * Queues acks with addAck, which opens the store, inserts a row stamped with the current time in
 * milliseconds, and closes it. sendAcks reads every queued row and needs both an app id and an SMP
 * id. It posts the rows under an "acks" array through an anonymous BaseRequest with a 30-second
 * timeout. On a 2xx reply the sent rows are deleted and the completion time is stored. On any
 * other result, including internal codes of 1000 and up, fail counts rise and over-limit rows are
 * pruned. The store is closed in finally on every path.
 */
package app.smp.ack;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.db.MessageStore;
import app.exception.RequestBodyException;
import app.network.BaseRequest;
import app.network.HttpResponse;
import app.network.HttpSender;
import app.network.ServerUrls;
import app.smp.SmpCache;
import app.smp.SmpPreferences;
import common.Logger;
import model.AckRecord;

/**
 * Acknowledges received pushes to the SMP server: each is queued in the ack table, and the queue is
 * sent as POST {base}/{appId}/acks/{smpId} with [{rid, ts, type, errorcode?, errormsg?}]. Sent
 * rows are removed; rows that failed more than MAX_RETRY sends are dropped.
 */
public final class AckManager {
    private static final String TAG = "AckManager";
    static final int MAX_RETRY = 3;

    private AckManager() {
    }

    public static void addAck(Context context, String reqId, String pushType, String errorCode, String extras) {
        MessageStore db = MessageStore.getInstance(context);
        if (db != null) {
            db.insertAck(reqId, System.currentTimeMillis(), pushType, errorCode, extras);
            db.close();
        }
    }

    public static void sendAcks(Context context) {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            return;
        }
        try {
            // The same list is serialized into the body and later passed to deleteAcks, so only
            // rows read here are handed over for deletion.
            final ArrayList<AckRecord> acks = db.getAcks();
            final String appId = SmpCache.getInstance().getAppId(context);
            final String smpId = SmpPreferences.getInstance(context).getSmpId();
            // Returning here still runs the finally block, which closes the store.
            if (acks.isEmpty() || TextUtils.isEmpty(appId) || TextUtils.isEmpty(smpId)) {
                return;
            }
            HttpResponse response = HttpSender.send(context, new BaseRequest() {
                @Override
                public int getCategory() {
                    return POST;
                }

                @Override
                public String buildUrl(Context c) {
                    Uri base = ServerUrls.getBaseUri(c);
                    // For example, appId a1 and smpId s7 give {base}/a1/acks/s7.
                    return base == null ? null : base.buildUpon().appendPath(appId).appendPath("acks").appendPath(smpId).toString();
                }

                @Override
                public JSONObject getBody() throws RequestBodyException {
                    try {
                        JSONArray rows = new JSONArray();
                        for (AckRecord ack : acks) {
                            // putOpt leaves out errorcode or errormsg when the value is null, so
                            // rows without an error carry only rid, ts and type.
                            rows.put(new JSONObject().put("rid", ack.getRid()).put("ts", ack.getTimestamp())
                                    .put("type", ack.getType()).putOpt("errorcode", ack.getErrorCode())
                                    .putOpt("errormsg", ack.getErrorMessage()));
                        }
                        return new JSONObject().put("acks", rows);
                    } catch (JSONException e) {
                        // HttpSender turns this into code 1015, which takes the failure branch
                        // below and raises the fail counts.
                        throw new RequestBodyException();
                    }
                }

                @Override
                public boolean isSilent() {
                    return false;
                }
            }, 30);
            if (response.isSuccess()) {
                db.deleteAcks(acks);
                SmpPreferences.getInstance(context).setLastAckCompleteTime(System.currentTimeMillis());
            } else {
                Logger.warn(TAG, "ack send failed " + response.getCode());
                // Counts are raised before pruning, so the failure just recorded is included in
                // the count that deleteAckAboveRetry checks.
                db.incrementAckFailCount();
                db.deleteAckAboveRetry(MAX_RETRY);
            }
        } finally {
            db.close();
        }
    }
}
