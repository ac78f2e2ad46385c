/*
 * Keeps the try-on screen state in one StateFlow that is exposed read-only as uiState and changed
 * only through copy. Ring and finger changes are written to state first and then sent to
 * SdkUtility, and are rolled back if the call throws. Each SDK call arms a delayed progress flag
 * and clears it in finally.
 */
package galretia

import androidx.compose.ui.unit.Dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvivel.perfectlib.RingPosition
import com.samsung.ecomm.perfect_lib.SdkUtility
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import unnamed.VtoRing

class GalreTiaViewModel : ViewModel() {
    private val mutableUiState = MutableStateFlow(GalreTiaState())
    val uiState = mutableUiState.asStateFlow()

    fun showGuideline() {
        mutableUiState.update { it.copy(showGuideline = true) }
    }

    fun hideGuideline() {
        mutableUiState.update { it.copy(showGuideline = false) }
    }

    /**
     * Pending delayed-progress job. At most one is kept, because showProgress cancels the earlier
     * one before launching a new one.
     */
    private var job: Job? = null

    // The progress indicator only appears if the work takes longer than a second
    private fun showProgress() {
        // If reset cancels this job within 1000 ms, the flag never turns on. A 400 ms call shows
        // nothing, while a 1500 ms call shows progress from 1000 ms to 1500 ms.
        job?.cancel()
        job = viewModelScope.launch {
            delay(1000)
            mutableUiState.update { it.copy(showProgress = true) }
        }
    }

    private fun reset() {
        job?.cancel()
        job = null
        mutableUiState.update { it.copy(showProgress = false) }
    }

    /**
     * Finds the ring only in the list given to setRings, so a null or unknown guid leaves the
     * selection unchanged. previous is read before the update so that a failed apply can restore
     * it.
     */
    suspend fun selectRing(guid: String?) {
        val previous = mutableUiState.value.selectedRing

        guid ?: return
        try {
            val ring = mutableUiState.value.rings.find { it.guid == guid } ?: return
            mutableUiState.update { it.copy(selectedRing = ring) }
            showProgress()
            SdkUtility.applyRingEffect(guid, uiState.value.ringPosition).await()
        } catch (e: Throwable) {
            e.printStackTrace()
            mutableUiState.update { it.copy(selectedRing = previous) }
        } finally {
            // Also runs on the not-found return inside try, so showProgress is cleared on every
            // path past the null check.
            reset()
        }
    }

    fun setFingerPosition(ringPosition: RingPosition) {
        // Position changes are ignored until a ring is selected.
        mutableUiState.value.selectedRing ?: return
        // Calls can overlap. A later call's showProgress cancels an earlier pending job, and
        // whichever call finishes first hides progress.
        viewModelScope.launch {
            val previous = mutableUiState.value.ringPosition
            try {
                mutableUiState.update { it.copy(ringPosition = ringPosition) }
                showProgress()
                SdkUtility.setFingerPosition(ringPosition).await()
            } catch (e: Throwable) {
                e.printStackTrace()
                mutableUiState.update { it.copy(ringPosition = previous) }
            } finally {
                reset()
            }
        }
    }

    fun setIndicatorWidth(dp: Dp) {
        mutableUiState.update { it.copy(indicatorWidthDp = dp) }
    }

    fun setRings(rings: List<VtoRing>) {
        mutableUiState.update { it.copy(rings = rings) }
    }

    fun setTexts(
        showYourFingers: String,
        disclaimer: String,
        color: String,
        buyNow: String
    ) {
        mutableUiState.update {
            it.copy(
                guidelineText = showYourFingers,
                disclaimer = disclaimer,
                color = color,
                buyNow = buyNow
            )
        }
    }
}
