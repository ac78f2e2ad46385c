package com.samsung.ecomm.perfect_lib.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.ui.graphics.toArgb
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import app.device.DeviceTab
import app.device.RingColorsTab
import androidx.lifecycle.lifecycleScope
import com.renvivel.perfectlib.CameraView
import com.samsung.ecomm.perfect_lib.PerfectLib
import com.samsung.ecomm.perfect_lib.SdkUtility
import galretia.GalreTiaViewModel
import galretia.WatchVtoViewModel
import kotlinx.coroutines.launch
import unnamed.AssuranceLevel
import utils.AnalyticsTracker
import unnamed.VtoDevice

/**
 * The try-on screen that PerfectLib.openVTO starts: the camera view with the hand cam and the
 * applier of the device set in preInit, the view model of that device, the guideline text and
 * the row of watch cards or ring colours.
 * DEFAULT_GUID is the product shown first; IS_RTL lays the screen out right to left.
 */
class WatchVTOActivity : ComponentActivity() {
    val watchVtoViewModel: WatchVtoViewModel by viewModels()
    val galreTiaViewModel: GalreTiaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val defaultGuid = intent.getStringExtra("DEFAULT_GUID")
        val isRtl = intent.getBooleanExtra("IS_RTL", false)
        val cameraView = CameraView(this)
        val choices = ComposeView(this)
        val guideline = TextView(this).apply { setTextColor(PerfectLib.getColor("secondary_color", "#000000").toArgb()) }
        setContentView(FrameLayout(this).apply {
            layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            setBackgroundColor(PerfectLib.getColor("primary_color").toArgb())
            addView(cameraView)
            addView(guideline)
            addView(choices, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
        val device = PerfectLib.getDevice()
        lifecycleScope.launch {
            try {
                val handCam = SdkUtility.createHandCam(cameraView).await()
                if (device == VtoDevice.RING) {
                    SdkUtility.createRingApplier(handCam).await()
                    val texts = PerfectLib.getUiTexts() ?: emptyMap()
                    galreTiaViewModel.setRings(PerfectLib.getRings() ?: emptyList())
                    galreTiaViewModel.setTexts(texts["show_your_fingers"] ?: "Show your fingers", texts["vto_disclaimer"] ?: "",
                        texts["vto_color"] ?: "Color", texts["vto_buy_now"] ?: "Buy Now")
                    guideline.text = galreTiaViewModel.uiState.value.guidelineText
                    choices.setContent { Choices(isRtl) { RingColorsTab(this@WatchVTOActivity, galreTiaViewModel) } }
                    galreTiaViewModel.selectRing(defaultGuid)
                } else {
                    SdkUtility.createWatchApplier(handCam).await()
                    watchVtoViewModel.loadLabels()
                    guideline.text = watchVtoViewModel.showWristLabel.value
                    watchVtoViewModel.selectOptionsByGuid(applicationContext, defaultGuid)
                    choices.setContent {
                        Choices(isRtl) { DeviceTab(watchVtoViewModel) { name, data -> AnalyticsTracker.trackEvent(applicationContext, name, data) } }
                    }
                }
            } catch (e: Throwable) {
                SdkUtility.logMessage(applicationContext, AssuranceLevel.ERROR, "WatchVTOActivity failed to start the try-on: $e")
            }
        }
    }

    @Composable
    private fun Choices(isRtl: Boolean, content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr, content = content)
    }
}
