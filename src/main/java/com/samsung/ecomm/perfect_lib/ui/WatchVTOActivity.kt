package com.samsung.ecomm.perfect_lib.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.ui.graphics.toArgb
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import app.device.DeviceTab
import app.device.OptionsTab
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
 * the watch's device, case and band tabs or the ring colours.
 * DEFAULT_GUID is the product shown first; IS_RTL lays the screen out right to left.
 */
class WatchVTOActivity : ComponentActivity() {
    val watchVtoViewModel: WatchVtoViewModel by viewModels()
    val galreTiaViewModel: GalreTiaViewModel by viewModels()
    private lateinit var cameraView: CameraView
    private lateinit var choices: ComposeView
    private lateinit var guideline: TextView
    private var isRtl = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRtl = intent.getBooleanExtra("IS_RTL", false)
        cameraView = CameraView(this)
        choices = ComposeView(this)
        guideline = TextView(this).apply { setTextColor(PerfectLib.getColor("secondary_color", "#000000").toArgb()) }
        setContentView(FrameLayout(this).apply {
            layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            setBackgroundColor(PerfectLib.getColor("primary_color").toArgb())
            addView(cameraView)
            addView(guideline)
            addView(choices, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
        // Only the first create applies DEFAULT_GUID; a screen re-created (after a rotation) keeps the view model's choice.
        open(intent.getStringExtra("DEFAULT_GUID").takeIf { savedInstanceState == null })
    }

    /** A second openVTO while the screen is up: PerfectLib has reset the appliers, so they are made anew for the new DEFAULT_GUID. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        open(intent.getStringExtra("DEFAULT_GUID"))
    }

    /** Creates the hand cam and the device's applier, then applies the given product, else the view model's choice again. */
    private fun open(defaultGuid: String?) {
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
                    choices.setContent {
                        Choices(isRtl, galreTiaViewModel.uiState.collectAsState().value.showProgress) { RingColorsTab(this@WatchVTOActivity, galreTiaViewModel) }
                    }
                    galreTiaViewModel.selectRing(defaultGuid ?: galreTiaViewModel.uiState.value.selectedRing?.guid)
                } else {
                    SdkUtility.createWatchApplier(handCam).await()
                    watchVtoViewModel.loadLabels()
                    guideline.text = watchVtoViewModel.showWristLabel.value
                    choices.setContent { Choices(isRtl, watchVtoViewModel.applyingEffectFlow.collectAsState().value) { WatchTabs() } }
                    if (defaultGuid != null) watchVtoViewModel.selectOptionsByGuid(applicationContext, defaultGuid)
                    else watchVtoViewModel.getAppliedGuid()?.let { SdkUtility.applyWatchEffect(it).await() }
                }
            } catch (e: Throwable) {
                SdkUtility.logMessage(applicationContext, AssuranceLevel.ERROR, "WatchVTOActivity failed to start the try-on: $e")
            }
        }
    }

    /** The row of choices, laid out in the screen's direction, with a progress indicator over it while busy. */
    @Composable
    private fun Choices(isRtl: Boolean, busy: Boolean, content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
            Box(contentAlignment = Alignment.Center) {
                content()
                if (busy) CircularProgressIndicator(color = Color(0xFF2189FF))
            }
        }
    }

    /** The watch's three choices under the labels of Dart's texts: the watch cards, the case and its colour, the band and its colour. */
    @Composable
    private fun WatchTabs() {
        val vm = watchVtoViewModel
        var tab by remember { mutableStateOf(0) }
        Column {
            TabRow(selectedTabIndex = tab, containerColor = PerfectLib.getColor("primary_color"), contentColor = PerfectLib.getColor("secondary_color", "#000000")) {
                listOf(vm.deviceLabel, vm.caseLabel, vm.bandLabel).forEachIndexed { index, label ->
                    Tab(selected = tab == index, onClick = { tab = index }, text = { Text(label.value) })
                }
            }
            when (tab) {
                0 -> DeviceTab(vm) { name, data -> AnalyticsTracker.trackEvent(applicationContext, name, data) }
                1 -> OptionsTab(vm.caseOptionsFlow, vm.selectedCaseFlow, { it.size }, vm.caseColorOptionsFlow, vm.selectedCaseColorFlow,
                    { vm.selectCase(applicationContext, it) }, { vm.selectCaseColor(applicationContext, it) })
                else -> OptionsTab(vm.bandOptionsFlow, vm.selectedBandFlow, { it.name }, vm.bandColorOptionsFlow, vm.selectedBandColorFlow,
                    { vm.selectBand(applicationContext, it) }, { vm.selectBandColor(applicationContext, it) })
            }
        }
    }
}
