package com.zendevia.common

import android.app.Activity
import android.view.WindowManager

/** Keeps the screen on (or lets it turn off) while this activity is shown. */
fun Activity.toggleKeepScreenOn(keepScreenOn: Boolean) {
    if (keepScreenOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
