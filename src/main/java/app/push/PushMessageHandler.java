/*
 * Turns an incoming FCM data map or SPP bundle into a display, a callback to the app, and a
 * delivery acknowledgement. Both entry points extract a request id. SMP messages go through
 * handleMarketingMessage, and all other messages go to the listener's onGeneralMessage when the
 * stored push type matches. An ack is then queued and sent through AckManager.
 * handleMarketingMessage parses the JSON payload and uses its "type" field to show the message,
 * pass it to SystemMessageHandler or reject it. Its boolean result decides whether an ack is sent.
 */
package app.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.landing.MessageDisplay;

import app.smp.SmpPreferences;

import app.smp.ack.AckManager;

import common.AppInfo;
import common.Logger;

import app.smp.system.SystemMessageHandler;

import org.json.JSONObject;

/**
 *  This class handles push messages of SMP.
 */
public class PushMessageHandler {
    public static final String TAG = "d";

    /**
     * Implemented by the host app. Exceptions thrown by isMarketingDisplayEnabled and
     * onMarketingMessageHandled are caught and logged; exceptions from onGeneralMessage are not.
     */
    public interface PushMessageListener {
        boolean isMarketingDisplayEnabled(String extra);
        void onMarketingMessageHandled(String payload, String extra);
        void onGeneralMessage();
    }

    public void onMessageReceived(Context context, Map<String, String> data, int priority, PushMessageListener handler) {

        if (!AppInfo.isCountrySupported()) {
            Logger.warn(TAG, "The current country code is not supported on this sdk. should check the sdk that you are importing.");
            return;
        }

        boolean needAck;
        String reqId;
        String payload;
        String errorCode = null;
        // Starts as the push type and is cleared on every path except a type mismatch, so an ack
        // carries non-null extras only together with error code EACK001.
        String extras = "fcm";

        final String type = "fcm";
        if (data == null) {
            reqId = parseRequestId(type, null);
            payload = null;
        } else {
            // The "ppmt" key marks an SMP message, and its value is the JSON payload.
            payload = data.get("ppmt");
            reqId = parseRequestId(type, data.get("smp-requestID"));
        }

        if (payload != null) {
            Logger.info(TAG, "message received : smp");
            // For SMP messages the ack depends on the result, and handleMarketingMessage returns
            // true only for a system_gdpr payload.
            needAck = handleMarketingMessage(context, payload, priority, handler);
            errorCode = null;
            extras = null;
        } else {
            Logger.info(TAG, "message received : general");
            String curType = SmpPreferences.getInstance(context).getPtype();
            if ("fcm".equals(curType)) {
                handler.onGeneralMessage();
                extras = null;
            } else {
                Logger.info(TAG, "message received but type mismatched. type : " + curType);
                Logger.error(TAG, "error : " + reqId + " will not be delivered");
                errorCode = "EACK001";
            }
            // General messages are always acked. In the mismatch case the ack carries EACK001, so
            // the dropped message is reported back.
            needAck = true;
        }

        // sendAck may still send nothing when reqId is empty or registration is missing, but the
        // wipe below runs anyway for an acked SMP message.
        if (needAck) {
            sendAck(context, type, reqId, errorCode, extras);
            if (payload != null) {
                // The only SMP message acked is a GDPR one, whose wipe waits for its ack.
                SystemMessageHandler.wipe(context);
            }
        }
    }

    /**
     * Same flow as onMessageReceived, with three differences. SPP marks SMP messages with msg
     * "ppmt", carries the payload in "appData", and has no priority, so 0 is passed.
     */
    public void onSppMessageReceived(Context context, Bundle data, PushMessageListener handler) {

        if (!AppInfo.isCountrySupported()) {
            Logger.warn(TAG, "The current country code is not supported on this sdk. should check the sdk that you are importing.");
            return;
        }

        boolean needToSendAck;
        String reqId;
        String msg;
        String errorCode = null;
        String extras = "spp";

        final String type = "spp";
        if (data == null) {
            reqId = parseRequestId(type, null);
            msg = null;
        } else {
            // SPP ids may end in an "@" suffix, which parseRequestId strips for the "spp" type.
            reqId = parseRequestId(type, data.getString("notificationId"));
            msg = data.getString("msg");
        }

        if ("ppmt".equals(msg)) {
            Logger.info(TAG, "message received : smp");
            needToSendAck = handleMarketingMessage(context, data.getString("appData"), 0, handler);
            errorCode = null;
            extras = null;
        } else {
            Logger.info(TAG, "message received : general");
            String curType = SmpPreferences.getInstance(context).getPtype();
            if ("spp".equals(curType)) {
                handler.onGeneralMessage();
                extras = null;
            } else {
                Logger.info(TAG, "message received but type mismatched. type : " + curType);
                Logger.error(TAG, "error : " + reqId + " will not be delivered");
                errorCode = "EACK001";
            }
            needToSendAck = true;
        }

        if (needToSendAck) {
            sendAck(context, type, reqId, errorCode, extras);
            if ("ppmt".equals(msg)) {
                SystemMessageHandler.wipe(context);
            }
        }
    }

    /**
     * Each gate returns false before the payload is parsed, so a deactivated, unregistered or
     * force-activated state neither shows nor acks the message.
     */
    public final boolean handleMarketingMessage(final Context context, String data, int priority, PushMessageListener handler) {
        if (SmpPreferences.getInstance(context).isDeactivated()) {
            Logger.info(TAG, "message received but deactivated");
            return false;
        }

        if (!SppPushRegistrar.isRegistered(context)) {
            Logger.info(TAG, "message received but push registration is not done");
            return false;
        }

        if (AppInfo.isSppForceActivation()) {
            Logger.info(TAG, "message received but not supported : spp force activation feature");
            return false;
        }

        Logger.debug(TAG, data);
        try {
            // Malformed JSON or a missing "type" field throws here and ends in the outer catch,
            // which returns false.
            JSONObject payload = new JSONObject(data);
            String type = payload.getString("type");
            switch (type) {
                case "marketing":
                case "passive":
                case "test":
                    String extras = payload.optString("extra", null);
                    // Display is skipped when the app declines or the device is unsupported. The
                    // listener is still told the message was handled in all three branches.
                    if (isMarketingDisplayDisabled(handler, extras)) {
                        Logger.info(TAG, "display : disabled");
                    } else if (AppInfo.isDeviceUnsupported(context)) {
                        Logger.warn(TAG, "failed. device does not support");
                    } else {
                        MessageDisplay.show(context, data, priority);
                    }

                    // Wrapped in its own try, so an exception from the app is logged and does not
                    // reach the outer catch.
                    try {
                        handler.onMarketingMessageHandled(data, extras);
                    } catch (Exception e) {
                        Logger.error(TAG, "Error while handling marketingMessageReceivedImpl. " + e.toString());
                    }
                    // Falls through to the final return false, so marketing, passive and test
                    // messages never trigger an ack.
                    break;
                case "system_gdpr":
                    SystemMessageHandler.handle(context, payload);
                    return true;
                default:
                    Logger.error(TAG, "Invalid message. wrong type : " + type);
                    return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Invalid message. " + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Defaults to enabled, so if the app's callback throws, the message is displayed.
     */
    public final boolean isMarketingDisplayDisabled(PushMessageListener handler, String extra) {
        boolean enabled = true;
        try {
            enabled = handler.isMarketingDisplayEnabled(extra);
        } catch (Exception e) {
            Logger.warn(TAG, "Error while handling isMarketingDisplayEnabledImpl. " + e.toString());
        }
        return !enabled;
    }

    public final void sendAck(Context context, String pushType, String reqId, String errorCode, String extras) {
        // Without a request id there is nothing to acknowledge, so nothing is queued.
        if (TextUtils.isEmpty(reqId)) {
            Logger.info(TAG, "reqId is empty. do not send ack");
            return;
        }

        Logger.debug(TAG, "message received [reqId:" + reqId + "]");

        if (!SppPushRegistrar.isRegistered(context)) {
            Logger.info(TAG, "message received but push registration is not done");
            return;
        }

        AckManager.addAck(context, reqId, pushType, errorCode, extras);
        AckManager.sendAcks(context);
    }

    /**
     * Parse requestId.
     *
     * @param pushType fcm or spp
     * @param requestId Push message requestId
     * @return Parsed requestId
     */
    public final String parseRequestId(String pushType, String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return null;
        }

        // The pattern is anchored at the start. For example, "smp-abc123-42xyz" matches up to the
        // end of "42", giving "smp-abc123-42". The digit part may be empty, so "smp-abc-" also
        // matches.
        Pattern p = Pattern.compile("^(smp)-[a-zA-Z0-9]*-[0-9]*");
        Matcher m = p.matcher(requestId);
        if (m.find()) {
            return requestId.substring(0, m.end());
        }

        if ("spp".equals(pushType)) {
            // The cut is at the last '@'. For example, "a1@b2@c3" becomes "a1@b2". For fcm, an id
            // that does not match the pattern is returned unchanged.
            if (requestId.contains("@")) {
                return requestId.substring(0, requestId.lastIndexOf('@'));
            }
        }

        return requestId;
    }
}
