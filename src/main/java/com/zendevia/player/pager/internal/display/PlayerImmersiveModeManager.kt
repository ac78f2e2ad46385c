/*
 * Activity extensions that pass a player immersive mode to a new SystemBarManager, and make the
 * status bar, navigation bar and navigation divider transparent.
 */
package com.zendevia.player.pager.internal.display

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color

internal fun Activity.setSystemBarMode(mode: PlayerImmersiveModeOption) =
    SystemBarManager(this).setSystemBarMode(mode)

@SuppressLint("NewApi")
internal fun Activity.setTransparentSystemBars() {
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    window.navigationBarDividerColor = Color.TRANSPARENT
}
