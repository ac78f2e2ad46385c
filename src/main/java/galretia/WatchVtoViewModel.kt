/*
 * Runs a watch virtual try-on screen. It holds the option lists and current picks for watch, case,
 * case color, band and band color as state flows, and turns those picks into an effect GUID that
 * the PerfectLib SDK applies. Picks cascade downward: a watch picks its first case, a case picks
 * its first case color, a case color picks its first band, and a band picks its first band color.
 * With applyEffect true, a level then calls resolveEffect, which intersects the GUIDs of all
 * picks. A watch must be picked before any case or band, because those steps dereference
 * selectedWatch with !!.
 */
package galretia

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.samsung.ecomm.perfect_lib.PerfectLib
import com.samsung.ecomm.perfect_lib.SdkUtility

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import unnamed.AssuranceLevel
import unnamed.VtoBand
import unnamed.VtoCase
import unnamed.VtoColor
import unnamed.VtoWatch

class WatchVtoViewModel : ViewModel() {

    /**
     * Null means the list has not been loaded yet, which is different from a loaded empty list;
     * the other option flows follow the same rule.
     */
    private val caseOptions = MutableStateFlow<List<VtoCase>?>(null)
    val caseOptionsFlow: StateFlow<List<VtoCase>?> = caseOptions

    private val caseColorOptions = MutableStateFlow<List<VtoColor>?>(null)
    val caseColorOptionsFlow: StateFlow<List<VtoColor>?> = caseColorOptions

    private val bandOptions = MutableStateFlow<List<VtoBand>?>(null)
    val bandOptionsFlow: StateFlow<List<VtoBand>?> = bandOptions

    private val bandColorOptions = MutableStateFlow<List<VtoColor>?>(null)
    val bandColorOptionsFlow: StateFlow<List<VtoColor>?> = bandColorOptions

    private val selectedWatch = MutableStateFlow<VtoWatch?>(null)
    val selectedWatchFlow: StateFlow<VtoWatch?> = selectedWatch

    private val selectedCase = MutableStateFlow<VtoCase?>(null)
    val selectedCaseFlow: StateFlow<VtoCase?> = selectedCase

    private val selectedBand = MutableStateFlow<VtoBand?>(null)
    val selectedBandFlow: StateFlow<VtoBand?> = selectedBand

    private val selectedCaseColor = MutableStateFlow<VtoColor?>(null)
    val selectedCaseColorFlow: StateFlow<VtoColor?> = selectedCaseColor

    private val selectedBandColor = MutableStateFlow<VtoColor?>(null)
    val selectedBandColorFlow: StateFlow<VtoColor?> = selectedBandColor

    private val previewVisible = MutableStateFlow(true)
    val previewVisibleFlow: StateFlow<Boolean> = previewVisible

    private val busy = MutableStateFlow(false)
    val busyFlow: StateFlow<Boolean> = busy

    private val applyingEffect = MutableStateFlow(false)
    val applyingEffectFlow: StateFlow<Boolean> = applyingEffect

    /**
     * Holds the GUID last sent to the SDK, or null after clearing; the init collector compares it
     * with selectedGuid to drive busy.
     */
    private val appliedGuid = MutableStateFlow<String?>(null)
    private val appliedGuidFlow: StateFlow<String?> = appliedGuid

    /**
     * Set only by selectOptionsByGuid; while it stays null the busy flag is never changed.
     */
    private var selectedGuid: String? = null

    var buyNowLabel = mutableStateOf("Buy Now")
        private set
    var bandLabel = mutableStateOf("Band")
        private set
    var caseLabel = mutableStateOf("Case")
        private set
    var deviceLabel = mutableStateOf("Device")
        private set
    var showWristLabel = mutableStateOf("Show your wrist")
        private set

    private val widthDp = MutableStateFlow(
        43.dp
    )
    val widthDpFlow: StateFlow<Dp> = widthDp

    init {
        viewModelScope.launch {
            // The StateFlow first emits its current value and then each change, so busy is true
            // whenever the applied GUID differs from the one requested. Example: with "A"
            // requested, applying "B" sets busy true and applying "A" sets it false again.
            appliedGuid.collect { value ->
                if (selectedGuid != null) {
                    busy.value = selectedGuid != value
                }
            }
        }
    }

    fun getAppliedGuid(): String? {
        return appliedGuidFlow.value
    }

    /**
     * Selects whatever catalog items carry the given GUID, without triggering intermediate
     * effects, and then applies that GUID directly rather than an intersected one.
     */
    fun selectOptionsByGuid(context: Context, guid: String?) {
        if (guid == null) {
            return
        }

        selectedGuid = guid

        try {
            // A null catalog or no match gives null, and that level is then skipped below.
            val watch = PerfectLib.getWatches()?.filter { watch ->
                watch.relatedGuids.contains(guid)
            }?.firstOrNull()

            val case = PerfectLib.getCases()?.filter { case ->
                case.relatedGuids.contains(guid)
            }?.firstOrNull()

            // Colors with no band name count as case colors; the band color search below instead
            // keeps colors with no case size.
            val caseColor = PerfectLib.getColors()?.filter { color ->
                color.guids.contains(guid) && color.bandName == null
            }?.firstOrNull()

            val band = PerfectLib.getBands()?.filter { band ->
                band.relatedGuids.contains(guid)
            }?.firstOrNull()


            val bandColor = PerfectLib.getColors()?.filter { color ->
                color.guids.contains(guid) && color.caseSize == null
            }?.firstOrNull()

            // The order matters because each select call refills and auto-picks the levels beneath
            // it; later explicit picks then overwrite those defaults.
            if (watch != null) {
                selectWatch(context, watch, applyEffect = false)
            }

            if (case != null) {
                selectCase(context, case, applyEffect = false)
            }

            if (caseColor != null) {
                selectCaseColor(context, caseColor, applyEffect = false)
            }

            if (band != null) {
                selectBand(context, band, applyEffect = false)
            }

            if (bandColor != null) {
                selectBandColor(context, bandColor, applyEffect = false)
            }

            applyEffect(context, guid)
        } catch (error: Exception) {
            sendLog(context, AssuranceLevel.ERROR, "Failed to select options based in given guid $guid, " +
                    "error: $error")
        }
    }

    /**
     * Reports a log line by broadcast; setPackage limits delivery to receivers in this app's own
     * package that listen for the action.
     */
    private fun sendLog(applicationContext: Context, logLevel: AssuranceLevel, message: String) {
        val intent = Intent()
        intent.putExtra("MESSAGE_TYPE", "LOG_MESSAGE")
        intent.putExtra("LOG_LEVEL", logLevel.toString())
        intent.putExtra("LOG_CONTENT", message)
        intent.setPackage(applicationContext.packageName)
        intent.action = "com.perfect_lib.MESSAGE_PIPE"
        applicationContext.sendBroadcast(intent)
    }

    /**
     * A null text map leaves the current labels as they are; a missing key falls back to the
     * built-in English default.
     */
    fun loadLabels() {
        val texts = PerfectLib.getUiTexts()

        if (texts != null) {
            buyNowLabel.value = texts["vto_buy_now"] ?: "Buy Now"
            showWristLabel.value = texts["show_your_wrist"] ?: "Show your wrist"
            deviceLabel.value = texts["vto_device"] ?: "Device"
            bandLabel.value = texts["vto_band"] ?: "Band"
            caseLabel.value = texts["vto_case"] ?: "Case"
        }
    }

    fun setPreviewVisible(isVisible: Boolean) {
        previewVisible.value = isVisible
    }

    fun setWidthDp(widthDp: Float) {
        // Wraps the raw float as density-independent pixels, so 43f becomes 43.dp.
        this.widthDp.value = Dp(widthDp)
    }

    /**
     * Band colors must match both the band name and the selected watch's name. When none match,
     * the effect is still resolved, and selectedBandColor keeps its earlier value.
     */
    fun selectBand(context: Context, band: VtoBand, applyEffect: Boolean = true) {
        selectedBand.value = band
        bandColorOptions.value = PerfectLib.getColors()?.filter { color ->
            color.bandName == band.name && color.watchName == selectedWatch.value!!.name
        }

        if (bandColorOptions.value != null && bandColorOptions.value!!.isNotEmpty()) {
            selectBandColor(context, bandColorOptions.value!!.first(), applyEffect)
        } else if (applyEffect) {
            resolveEffect(context)
        }
    }

    fun selectBandColor(context: Context, color: VtoColor, applyEffect: Boolean = true) {
        selectedBandColor.value = color

        if (applyEffect) {
            resolveEffect(context)
        }
    }

    fun selectCase(context: Context, option: VtoCase, applyEffect: Boolean = true) {
        selectedCase.value = option
        // Bands and case colors are both filtered by case size within the selected watch.
        bandOptions.value = PerfectLib.getBands()?.filter { band ->
            band.watchName == selectedWatch.value!!.name && band.caseSize == option.size
        }
        caseColorOptions.value = PerfectLib.getColors()?.filter { color ->
            color.caseSize == option.size && color.watchName == selectedWatch.value!!.name
        }

        // With no case colors, nothing below the case is picked and no effect is resolved.
        if (caseColorOptions.value != null && caseColorOptions.value!!.isNotEmpty()) {
            selectCaseColor(context, caseColorOptions.value!!.first(), applyEffect)
        }
    }

    fun selectCaseColor(context: Context, color: VtoColor, applyEffect: Boolean = true) {
        selectedCaseColor.value = color

        // Clearing band and band color when the case has no bands stops their GUIDs from reaching
        // the intersection.
        if (bandOptions.value != null && bandOptions.value!!.isNotEmpty()) {
            selectBand(context, bandOptions.value!!.first(), applyEffect)
        } else {
            selectedBand.value = null
            selectedBandColor.value = null
        }

        // Runs after the band cascade, so it sees the band and band color that were just picked.
        if (applyEffect) {
            resolveEffect(context)
        }
    }

    fun selectWatch(context: Context, watch: VtoWatch, applyEffect: Boolean = true) {
        selectedWatch.value = watch
        // With no cases for the watch, the cascade stops here and no effect is resolved.
        caseOptions.value = PerfectLib.getCases()?.filter { case -> case.watchName == watch.name }

        if (caseOptions.value != null && caseOptions.value!!.isNotEmpty()) {
            selectCase(context, caseOptions.value!!.first(), applyEffect)
        }
    }

    /**
     * Finds one GUID shared by all current picks and applies it, or clears effects when no GUID is
     * shared.
     */
    private fun resolveEffect(context: Context) {
        val watchGuids = selectedWatchFlow.value?.relatedGuids ?: emptyList()
        val bandGuids = selectedBandFlow.value?.relatedGuids ?: emptyList()
        val bandColorGuids = selectedBandColorFlow.value?.guids ?: emptyList()
        val caseGuids = selectedCaseFlow.value?.relatedGuids ?: emptyList()
        val caseColorGuids = selectedCaseColorFlow.value?.guids ?: emptyList()

        val logContent = """
        Intersecting GUIDs
        Watch
        ${watchGuids.joinToString(",")}
        Case
        ${caseGuids.joinToString(",")}
        Case Color
        ${caseColorGuids.joinToString(",")}
        Band
        ${bandGuids.joinToString(",")}
        Band Color
        ${bandColorGuids.joinToString(",")}
        """.trimIndent()

        sendLog(context, AssuranceLevel.INFO, logContent)

        // The effect GUID must be shared by every selection that has GUIDs
        val nonEmpty = listOf(
            watchGuids.toSet(),
            bandGuids.toSet(),
            bandColorGuids.toSet(),
            caseGuids.toSet(),
            caseColorGuids.toSet()
        ).filter { it.isNotEmpty() }

        // Kotlin's intersect keeps the order of the receiver, so the chosen GUID is the earliest
        // one in the first non-empty list. If no pick has GUIDs, the set is empty and effects are
        // cleared.
        val intersection = if (nonEmpty.isNotEmpty()) nonEmpty.reduce { acc, s -> acc.intersect(s) } else emptySet()
        val guid = intersection.firstOrNull()

        if (guid == null) {
            clearEffects(context)
        }
        else {
            applyEffect(context, guid)
        }
    }

    private fun applyEffect(context: Context, guid: String) {
        // Set before the coroutine starts, so the busy collector reacts at once, even if the SDK
        // call later fails.
        appliedGuid.value = guid

        viewModelScope.launch {
            try {
                // Stays true while the SDK call is awaited; the catch block resets it so a failure
                // does not leave the flag stuck.
                applyingEffect.value = true
                SdkUtility.applyWatchEffect(guid)
                    .await()
                applyingEffect.value = false
            } catch (error: Throwable) {
                applyingEffect.value = false
                sendLog(
                    context,
                    AssuranceLevel.ERROR,
                    "Failed to apply effect with GUID: $guid, " +
                            "error: $error"
                )
            }
        }
    }

    private fun clearEffects(context: Context) {
        // Resets the applied GUID to null, which marks the state as busy whenever a GUID was
        // requested through selectOptionsByGuid.
        appliedGuid.value = null

        viewModelScope.launch {
            try {
                // Unlike applyEffect, this path does not change applyingEffect.
                SdkUtility.clearAppliedEffects().await()
            } catch (error: Throwable) {
                sendLog(
                    context,
                    AssuranceLevel.ERROR,
                    "Failed to apply clear applied effects, " +
                            "error: $error"
                )
            }
        }
    }
}
