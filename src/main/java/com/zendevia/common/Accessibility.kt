package com.zendevia.common

import android.content.Context
import android.view.accessibility.AccessibilityManager

/** True while a touch-exploration service (TalkBack) is on. */
fun Context.isTalkbackEnabled(): Boolean =
    (getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.let { it.isEnabled && it.isTouchExplorationEnabled } == true
