/*
 * Shows popup messages by starting SmpPopupService in the foreground instead of posting a
 * notification. The outcome of a popup display is reported by broadcasting HANDLE_DISPLAY_RESULT
 * intents to SmpReceiver. handleNotice checks the template type, defers while do-not-disturb is on
 * unless "disturb" is set, clears the popup currently recorded in DisplayStore, and then passes
 * the message, display details and channel id to the service. That stored displayed id is the
 * state shared with clearNotice. delayDisplay counts deferrals in MessageStore and reports BUSY
 * once they reach the limit.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.smp.SmpPopupService;
import com.samsung.android.sdk.smp.SmpReceiver;

import resource.LayoutRes;

import app.exception.InvalidMessageException;
import app.exception.NotificationException;

import common.ErrorCode;
import common.DefaultValues;

import app.db.MessageStore;
import display.DisplayStore;

import common.AppInfo;
import common.Logger;

public class PopupDisplayer extends PushNotifier {
  public static final String TAG = "d";

  /**
   * handleNotice treats -1 as meaning no popup is shown.
   */
  public static int getDisplayedId(Context context) {
    DisplayStore dStore = DisplayStore.getInstance(context);
    return dStore.getDisplayedId();
  }

  /**
   * Template types 1 to 4 each map to one layout, and any other value throws
   * InvalidMessageException.
   */
  public static int getPopupLayoutId(int eType) throws InvalidMessageException {
    switch (eType) {
      case 1:
        return LayoutRes.popupTemplate1;
      case 2:
        return LayoutRes.popupTemplate2;
      case 3:
        return LayoutRes.popupTemplate3;
      case 4:
        return LayoutRes.popupTemplate4;
    }
    throw new InvalidMessageException();
  }

  public static void setDisplayedId(Context context, int displayId) {
    DisplayStore dStore = DisplayStore.getInstance(context);
    dStore.setDisplayedId(displayId);
  }

  /**
   * Sent without a feedback code; "fail_but_retry" together with the first-display flag is all the
   * receiver gets.
   */
  public static void sendRetryResult(Context context, String mid, boolean isFirstDisplay) {
    Intent intent = new Intent(context, SmpReceiver.class);
    intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
    intent.putExtra("display_result", "fail_but_retry");
    intent.putExtra("mid", mid);
    intent.putExtra("is_first_display", isFirstDisplay);
    context.sendBroadcast(intent);
  }

  public static void sendFailResult(Context context, String mid, ErrorCode errorCode, String detail) {
    Intent intent = new Intent(context, SmpReceiver.class);
    intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
    intent.putExtra("display_result", "fail");
    intent.putExtra("mid", mid);
    intent.putExtra("feedback_event", errorCode.getCode());
    intent.putExtra("feedback_detail", detail);
    // Its one caller sends it for a first display only, which is what DisplayRecord reports.
    intent.putExtra("is_first_display", true);
    context.sendBroadcast(intent);
  }

  public static void sendNoActionResult(Context context, String mid) {
    // Carries only the message id, with no feedback code or first-display flag.
    Intent intent = new Intent(context, SmpReceiver.class);
    intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
    intent.putExtra("display_result", "no_action");
    intent.putExtra("mid", mid);
    context.sendBroadcast(intent);
  }

  public static void sendSuccessResult(Context context, String mid, long clearTime, boolean isFirstDisplay) {
    Intent intent = new Intent(context, SmpReceiver.class);
    intent.setAction("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT");
    intent.putExtra("display_result", "success");
    intent.putExtra("mid", mid);
    // The clear time is passed on unchanged from the caller.
    intent.putExtra("clear_time", clearTime);
    intent.putExtra("is_first_display", isFirstDisplay);
    context.sendBroadcast(intent);
  }

  @Override
  public boolean clearNotice(Context context, int displayId) {
    // Clears only when displayId is the popup currently shown. Otherwise it returns true without
    // doing anything, and false only when starting the service throws.
    int displayed = getDisplayedId(context);
    if (displayed == displayId) {
      try {
        Intent intent = new Intent();
        intent.putExtra("extra_clear", true);
        intent.setClass(context.getApplicationContext(), SmpPopupService.class);
        context.startForegroundService(intent);
      } catch (Exception e) {
        Logger.e(TAG, "fail to clear:" + displayId + ". " + e.toString());
        return false;
      }
    }
    return true;
  }

  @Override
  public void handleNotice(Context context, Bundle data, DisplayRecord displayRecord) {
    if (data == null) {
      Logger.e(TAG, "fail to display. data null");
      displayRecord.reportFeedback(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);
      return;
    }
    decodeBundleData(data);

    String mid = data.getString("mid");
    int templateType = data.getInt("template_type", -1);
    if (!DefaultValues.TemplateTypes.isSupported(templateType)) {
      Logger.w(TAG, mid, "not supported type. type:" + templateType);
      displayRecord.reportFeedback(context, ErrorCode.UNSUPPORTED_TYPE, null);
      return;
    }
    // "disturb" defaults to false, so a message without it waits whenever do-not-disturb is on.
    if (!data.getBoolean("disturb") && AppInfo.isDoNotDisturbOn(context)) {
      Logger.d(TAG, mid, "delay display not to disturb");
      delayDisplay(context, displayRecord);
      return;
    }

    // Clear the popup currently shown, if any
    int notiId = getDisplayedId(context);
    // The old popup is cleared before the new one starts, so at most one popup is requested at a
    // time.
    if (notiId != -1) {
      clearNotice(context, notiId);
    }
    try {
        Intent intent = new Intent();
        intent.putExtra("extra_popup", data);
        intent.putExtra("extra_is_first_display", displayRecord.isFirstDisplay());
        intent.putExtra("extra_clear_time", displayRecord.getClearTime());
        // getValidChannelId runs before the service starts, so a missing channel leaves the
        // service unstarted and is reported as PUSH_CHANNEL_NOT_CREATED.
        intent.putExtra("extra_channel_id",
              getValidChannelId(context, data.getInt("channel_type", -1)));

        intent.setClass(context.getApplicationContext(), SmpPopupService.class);
        context.startForegroundService(intent);
    } catch (NotificationException e) {
      Logger.w(TAG, mid, "fail to display. channel not created");
      displayRecord.reportFeedback(context, ErrorCode.PUSH_CHANNEL_NOT_CREATED, null);
    } catch (Exception e) {
      Logger.w(TAG, mid, "fail to display. " + e.toString());
      displayRecord.reportFeedback(context, ErrorCode.CLIENT_INTERNAL_ERROR, null);
    }
  }

  public final void delayDisplay(Context context, DisplayRecord displayRecord) {
    MessageStore msgStore = MessageStore.getInstance(context);
    // With no MessageStore, nothing is counted, scheduled or reported.
    if (msgStore != null) {
      // The count is read before it is stored incremented: reads of 0 to 4 reschedule, and the
      // sixth deferral reads 5 and reports BUSY.
      int failCount = msgStore.getMarketingFailCount(displayRecord.getMid());
      msgStore.setFailCount(displayRecord.getMid(), failCount + 1);
      // The store is closed before the feedback or schedule calls, so those calls do not use this
      // instance.
      msgStore.close();

      if (failCount >= 5) {
        Logger.w(TAG, displayRecord.getMid(), "fail to display. currently busy");
        displayRecord.reportFeedback(context, ErrorCode.BUSY, null);
        return;
      }
      displayRecord.scheduleDisplay(context);
    }
  }
}
