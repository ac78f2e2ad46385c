/*
 * Every public method except saveSpsPolicy fills a Bundle of extras and ends in a single
 * sendBroadcast. That call returns without waiting for, or hearing back from, any receiver.
 * reportError also writes to the log before broadcasting, and saveSpsPolicy writes to a private
 * preferences file instead. The private helpers push and send keep no state, so the public calls
 * need no order among themselves.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tells the host app what the SMP SDK did: each event is a broadcast to the app's own package with
 * the action {@link #ACTION} and the extra "event" naming it.
 */
public final class PushSender {
    /**
     * Receivers must register for this exact action string to get any of these events.
     */
    public static final String ACTION = "com.samsung.android.sdk.smp.EVENT";

    private PushSender() {
    }

    private static void send(Context context, String event, Bundle extras) {
        // setPackage keeps delivery within this app, so tokens and message texts do not reach
        // receivers in other packages.
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra("event", event);
        // The extras are copied after "event" is set, so an extras key named "event" would replace
        // it; none of the callers here use that key.
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    private static Bundle push(String type, String token) {
        Bundle b = new Bundle();
        b.putString("push_type", type);
        b.putString("push_token", token);
        return b;
    }

    public static void sendRegistrationSucceeded(Context context, String type, String token) {
        send(context, "push_registration_success", push(type, token));
    }

    public static void sendRegistrationFailed(Context context, String type, String code, String message) {
        // A failed registration carries the push type but a null token.
        Bundle b = push(type, null);
        b.putString("error_code", code);
        b.putString("error_message", message);
        send(context, "push_registration_fail", b);
    }

    public static void sendTokenUpdated(Context context, String type, String token) {
        send(context, "push_token_updated", push(type, token));
    }

    public static void sendToken(Context context, String type, String token) {
        sendTokenUpdated(context, type, token);
    }

    public static void sendSppForceActivation(Context context) {
        send(context, "spp_force_activation", new Bundle());
    }

    public static void sendPushState(Context context, boolean enabled) {
        Bundle b = new Bundle();
        b.putBoolean("push_enabled", enabled);
        send(context, "push_state", b);
    }

    public static void reportError(Context context, String code, String message) {
        // This is logged at ERROR, which Logger writes even while its switch is off.
        Logger.error("PushSender", code + " " + message);
        Bundle b = new Bundle();
        b.putString("error_code", code);
        b.putString("error_message", message);
        send(context, "error", b);
    }

    public static void setUploadSuccess(Context context, boolean success) {
        Bundle b = new Bundle();
        b.putBoolean("success", success);
        send(context, "upload_result", b);
    }

    public static void saveSpsPolicy(Context context, String policy) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so a later read through the same preferences sees the new policy.
        context.getSharedPreferences("SmpPref", Context.MODE_PRIVATE).edit().putString("sps_policy", policy).apply();
    }

    /** A message shown: its kind ("noti" or "popup"), mid, whether first, its text and links. */
    public static void sendEvent(Context context, String event, String kind, String mid, boolean isFirst,
                                 CharSequence title, CharSequence text, String[] links) {
        // title, text and links may be null; the Bundle keeps the nulls and the receiver reads
        // them back as null.
        Bundle b = new Bundle();
        b.putString("kind", kind);
        b.putString("mid", mid);
        b.putBoolean("is_first", isFirst);
        b.putCharSequence("title", title);
        b.putCharSequence("text", text);
        b.putStringArray("links", links);
        send(context, event, b);
    }

    public static void logEvent(Context context, String event, String kind, String mid, boolean isFirst,
                                CharSequence title, CharSequence text, String[] links) {
        // Behaves exactly like sendEvent: the event name is whatever string the caller passes.
        sendEvent(context, event, kind, mid, isFirst, title, text, links);
    }
}
