/*
 * Handles taps and dismissals of marketing notifications. A tap cancels the notification, launches
 * the first landing intent the links yield, records feedback and whether a landing was found, and
 * marks the message GONE. A swipe records no reaction and marks it GONE with false.
 */
package app.landing;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.db.MessageStore;
import common.ErrorCode;
import common.Logger;

/**
 * What SmpReceiver does with a tapped or cleared marketing message: open the landing page of
 * the first link that resolves, write the feedback, and move the message to GONE.
 */
public final class MarketingReceiverActions {
    private static final String TAG = "MarketingReceiverActions";

    private MarketingReceiverActions() {
    }

    public static void handleClick(Context context, Intent intent) {
        land(context, intent, ErrorCode.CLICKED);
    }

    public static void handleButtonClick(Context context, Intent intent) {
        // CLICKED_BUTTON_1 is used only when the intent has no feedback_event extra.
        land(context, intent, ErrorCode.CLICKED_BUTTON_1);
    }

    /** The notification was swiped away: no reaction. */
    public static void handleClear(Context context, Intent intent) {
        String mid = intent.getStringExtra("mid");
        FeedbackReporter.report(context, mid, ErrorCode.NONE_REACTION, null);
        MarketingMessage.changeToGone(context, mid, false);
    }

    private static void land(Context context, Intent intent, ErrorCode fallback) {
        String mid = intent.getStringExtra("mid");
        // When fromCode gives null for an unknown code, the fallback is reported at the end.
        ErrorCode feedback = ErrorCode.fromCode(intent.getIntExtra("feedback_event", fallback.getCode()));
        boolean pLink = intent.getBooleanExtra("p_link", false);
        boolean isButton = feedback != ErrorCode.CLICKED;
        // It tries "displayid", then "display_id". It gets -1 when neither is present, which skips
        // the cancel.
        int displayId = intent.getIntExtra("displayid", intent.getIntExtra("display_id", -1));
        if (displayId >= 0) {
            context.getSystemService(NotificationManager.class).cancel(displayId);
        }
        Intent landing = null;
        try {
            LandingIntentFactory factory = new LandingIntentFactory(LandingIntentFactory.RunType.RUN_DIRECT);
            // It tries click_link0 to click_link4 in order. It stops at the first missing bundle
            // or the first link that gives an intent, and an exception abandons the rest.
            for (int i = 0; i < 5 && landing == null; i++) {
                Bundle link = intent.getBundleExtra("click_link" + i);
                if (link == null) {
                    break;
                }
                landing = factory.getLandingIntent(context, mid, ActionInfo.fromBundle(link), true, isButton, pLink);
            }
        } catch (Exception e) {
            Logger.error(TAG, mid, "fail to get landing intent. " + e);
        }
        if (landing != null) {
            // A receiver's context has no activity task, so startActivity needs NEW_TASK.
            landing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(landing);
            } catch (RuntimeException e) {
                Logger.error(TAG, mid, "fail to launch landing page. " + e);
            }
        }
        FeedbackReporter.report(context, mid, feedback == null ? fallback : feedback, null);
        MessageStore db = MessageStore.getInstance(context);
        if (db != null) {
            // This records whether a landing intent was found, even if launching it failed.
            db.setLandingRedirected(mid, landing != null);
            db.close();
        }
        MarketingMessage.changeToGone(context, mid, true);
    }
}
