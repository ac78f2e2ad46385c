/*
 * Applies a player immersive mode to an activity's window by hiding both system bars through the
 * insets controller, letting them reappear transiently on swipe, and then choosing whether the
 * decor fits system windows and how layout treats the display cutout. The manager keeps no state
 * of its own. Every call changes the shared activity window, so settings from an earlier call stay
 * in place until another mode overwrites them. The two mode helpers differ only in transparency,
 * insets fitting and cutout mode.
 */
package com.zendevia.player.pager.internal.display

import android.app.Activity
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Configures system bars (status and navigation bars) for the player.
 *
 * ## Cutout Mode Selection
 *
 * The cutout mode is chosen based on the desired system bar behavior:
 *
 * - **FULL_SCREEN** → [WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER]
 *   System bars are hidden, the window fits the system windows and never extends into the cutout.
 *
 * - **FULL_SCREEN_IMMERSIVE** → [WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES]
 *   System bars are hidden and transparent, and content draws edge-to-edge,
 *   including into the cutout on the short edges.
 *
 * - **Other modes**: the window is left unchanged.
 */
internal class SystemBarManager(private val activity: Activity) {

    /**
     * FULL_SCREEN mode: Hides system bars but keeps content out of the system bar and cutout areas.
     *
     * Configuration:
     * - Status bar: Hidden (swipe to show transiently)
     * - Navigation bar: Hidden (swipe to show transiently)
     * - Fits system windows: true
     * - Cutout mode: [WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER]
     */
    private fun setHideStatusBarWithPadding() {
        // The controller is used through a safe call, so if none is returned the bars stay visible
        // while the fitting and cutout settings below still apply.
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        controller?.run {
            // Or-ing the two type masks lets a single hide call cover both the status and
            // navigation bars.
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        // Let the decor view apply the system window insets as padding
        WindowCompat.setDecorFitsSystemWindows(activity.window, true)

        // NEVER: content is never laid out into the cutout area
        activity.window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
    }

    /**
     * FULL_SCREEN_IMMERSIVE mode: Maximum immersion, renders behind system bars and into the cutout.
     *
     * Configuration:
     * - Status bar: Hidden and transparent (swipe to show transiently)
     * - Navigation bar: Hidden and transparent (swipe to show transiently)
     * - Fits system windows: false (content draws under system bars)
     * - Cutout mode: [WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES]
     */
    private fun setFullScreenImmersive() {
        // Transparent colors are set first so that bars swiped in transiently show the
        // edge-to-edge content drawn beneath them.
        activity.setTransparentSystemBars()

        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        controller?.run {
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        // Allow drawing under system bars
        // Content is intentionally rendered edge-to-edge without inset handling
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)

        // SHORT_EDGES: Draw into the cutout area on the short edges - content may be partially hidden
        activity.window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }

    /**
     * Only the two full-screen modes change the window. Any other value falls to the empty branch,
     * so switching to it neither restores the bars nor resets the insets or cutout mode.
     */
    fun setSystemBarMode(mode: PlayerImmersiveModeOption) {
        activity.apply {
            when (mode) {
                PlayerImmersiveModeOption.FULL_SCREEN -> {
                    setHideStatusBarWithPadding()
                }
                PlayerImmersiveModeOption.FULL_SCREEN_IMMERSIVE -> {
                    setFullScreenImmersive()
                }

                else -> {}
            }
        }
    }
}
