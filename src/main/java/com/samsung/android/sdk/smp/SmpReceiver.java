/*
 * Routes SMP broadcasts by intent action. Marketing click, button, clear and display-result
 * actions go to their handlers, and boot completion goes to BootHandler. A task alarm is rebuilt
 * from its extras, has its marketing status recorded when it is an AlarmTask, and is then
 * scheduled. Actions that match none of these are ignored.
 */
package com.samsung.android.sdk.smp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import common.Logger;

import app.smp2.MarketingHelper;

import app.landing.MarketingReceiverActions;

import boot.BootHandler;

import app.popup.DisplayRecord;

import alarm.AlarmScheduler;
import alarm.AlarmTask;
import alarm.AlarmType;

public class SmpReceiver extends BroadcastReceiver {
  public static final String TAG = "SmpReceiver";

  @Override public void onReceive(Context context, Intent intent) {
    if (context == null) {
      Logger.error(TAG, "context is null");
      return;
    }
    if (intent == null) {
      Logger.error(TAG, "intent is null");
      return;
    }

    AlarmType type;
    Bundle extras;

    Logger.verbose(TAG, "onReceive");

    // Comparing from the constant side means a null action simply matches nothing instead of
    // throwing.
    if ("com.samsung.android.sdk.smp.MARKETING_CLICK".equals(intent.getAction())) {
      MarketingReceiverActions.handleClick(context, intent);
    } else if ("com.samsung.android.sdk.smp.MARKETING_BUTTON_1_CLICK".equals(intent.getAction()) || "com.samsung.android.sdk.smp.MARKETING_BUTTON_2_CLICK".equals(intent.getAction()) || "com.samsung.android.sdk.smp.MARKETING_BUTTON_3_CLICK".equals(intent.getAction())) {
      MarketingReceiverActions.handleButtonClick(context, intent);
    } else if ("com.samsung.android.sdk.smp.MARKETING_CLEAR".equals(intent.getAction())) {
      MarketingReceiverActions.handleClear(context, intent);
    } else if ("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT".equals(intent.getAction())) {
      DisplayRecord.handleDisplayResult(context, intent.getExtras());
    } else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
      BootHandler.handleBoot(context);
    } else if ("com.samsung.android.sdk.smp.TASK_ALARM".equals(intent.getAction())) {
      extras = intent.getExtras();
      // An alarm intent without extras cannot be rebuilt, so it is dropped silently.
      if (extras != null) {
        type = AlarmType.fromBundle(extras);

        if (type instanceof AlarmTask) {

          // The status is recorded before scheduling and only for AlarmTask; the false argument is
          // passed as is.
          MarketingHelper.recordMarketingStatus(context, type.toBundle(), ((AlarmTask)type).getMessageId(), false);
        }
        // Every rebuilt alarm type is scheduled, whether or not it is an AlarmTask.
        AlarmScheduler.schedule(context, type);
      }
    }
  }
}
