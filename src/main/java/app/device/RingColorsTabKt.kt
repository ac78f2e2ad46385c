/*
 * Shows the chosen ring's color name, a centred horizontal row of tappable color swatches and a
 * disclaimer, all read from GalreTiaViewModel's uiState so each state emission redraws them.
 * Tapping a swatch starts selectRing in a coroutine bound to the composition and logs a
 * "ring_clicked" analytics event carrying the ring's name and guid. ColorCircle draws each swatch,
 * with a blue outline when selected.
 */
@file:JvmName("RingColorsTabKt")

package app.device

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.samsung.ecomm.perfect_lib.PerfectLib
import kotlinx.coroutines.launch
import galretia.GalreTiaViewModel
import utils.AnalyticsTracker
import utils.ColorPalette

@Composable
fun RingColorsTab(context: Context, galreTiaViewModel: GalreTiaViewModel) {
    // The scope belongs to this composition, so a selectRing call still running is cancelled once
    // RingColorsTab leaves the screen.
    val scope = rememberCoroutineScope()
    // Reading through the delegate subscribes this composable, so the name text, the row and the
    // disclaimer recompose on each new uiState.
    val uiState by galreTiaViewModel.uiState.collectAsState()
    val textColor = PerfectLib.getColor("secondary_color", "#000000")
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = uiState.color, modifier = Modifier.padding(top = 16.dp), color = textColor, style = TextStyle(fontSize = 12.sp))
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                state = rememberLazyListState(),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
            ) {
                // The list and selection come from the collected state, so the row follows each
                // change; every item's click handler uses the list of its pass.
                val rings = uiState.rings
                // Selection is matched by color string rather than guid, so two rings with the
                // same hex both show as selected, and a null selectedRing marks none.
                val selectedRing = uiState.selectedRing
                items(rings.size) { index ->
                    ColorCircle(
                        hex = rings[index].color,
                        selected = selectedRing?.color == rings[index].color,
                        onClick = {
                            scope.launch {
                                // Launching means the analytics event below is logged without
                                // waiting for the selection to finish.
                                galreTiaViewModel.selectRing(rings[index].guid)
                            }
                            AnalyticsTracker.trackEvent(
                                context,
                                "ring_clicked",
                                HashMap(
                                    mapOf(
                                        "name" to rings[index].colorName,
                                        "guid" to rings[index].guid
                                    )
                                )
                            )
                        }
                    )
                }
            }
            // Uses the same text color and size as the color name above the row.
            Text(text = uiState.disclaimer, modifier = Modifier.padding(16.dp), color = textColor, style = TextStyle(fontSize = 12.sp))
        }
    }
}

/**
 * The 36dp outer circle holds a 30dp swatch, leaving a 3dp gap on each side, since (36 - 30) / 2 =
 * 3, between the swatch and the selection outline.
 */
@Composable
fun ColorCircle(hex: String, selected: Boolean, onClick: () -> Unit) {
    // Outer ring is only drawn around the selected color
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .aspectRatio(1f)
            .border(1.dp, if (selected) Color(0xFF2189FF) else Color.Transparent, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The swatch is edged with a darkened copy of its own fill, and selectable sits only on
        // this inner circle, so taps and the selected state for accessibility cover just the 30dp
        // swatch.
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .aspectRatio(1f)
                .background(ColorPalette.hexToColor(hex), CircleShape)
                .border(1.dp, ColorPalette.darken(ColorPalette.hexToColor(hex)), CircleShape)
                .selectable(selected = selected, onClick = onClick)
        )
    }
}
