/*
 * Immutable snapshot of the ring try-on screen, with defaults for a fresh screen: guideline and
 * progress flags, indicator width, available and selected rings, chosen finger, and display texts.
 */
package galretia

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.renvivel.perfectlib.RingPosition
import unnamed.VtoRing

data class GalreTiaState(
    val showGuideline: Boolean = true,
    val showProgress: Boolean = false,
    val indicatorWidthDp: Dp = 4.dp,
    val rings: List<VtoRing> = emptyList(),
    val ringPosition: RingPosition = RingPosition.FOREFINGER,
    val selectedRing: VtoRing? = null,
    val guidelineText: String = "",
    val disclaimer: String = "",
    val color: String = "",
    val buyNow: String = "",
)
