/*
 * Draws the watch picker and a generic option-and-colour picker in Compose. DeviceTab lays the
 * library's watches out in one horizontal row and hands each one to Watch, which draws it as a
 * card. A tap on a card first selects that watch in the view model and then reports a
 * "watch_clicked" event through onSendEvents. The view model's selectedWatchFlow then redraws the
 * highlight, so the border and bold label follow the view model's state rather than the tap
 * itself. OptionsTab does the same for any option type, driven only by the StateFlows and
 * callbacks passed in.
 */
package app.device

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.samsung.ecomm.perfect_lib.PerfectLib
import com.samsung.ecomm.perfect_lib.SdkUtility
import galretia.WatchVtoViewModel
import screen.currentScreenWidth
import screen.isPortraitMode
import spacer.Gap
import kotlinx.coroutines.flow.StateFlow
import unnamed.AssuranceLevel
import unnamed.VtoColor
import unnamed.VtoWatch

/**
 * Shows every watch from getWatches, treating a null result as an empty list, so the row is then
 * simply empty.
 */
@Composable
fun DeviceTab(watchVtoViewModel: WatchVtoViewModel, onSendEvents: (String, HashMap<String, String>) -> Unit) {

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        val watches = PerfectLib.getWatches() ?: emptyList()
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            state = rememberLazyListState(),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
        ) {
            // The index is used only to add outer padding before the first item and after the
            // last; with one watch, both gaps go around that single item.
            itemsIndexed(watches) { index, watch ->
                Row {
                    val screenWidth = currentScreenWidth()
                    // A fixed width used for centring. With a 400dp screen the gap is (400 − 312)
                    // / 2 = 44dp, and on any screen 312dp or narrower it falls back to 24dp.
                    val watchWidth = 312.dp
                    // Leading space before the first watch and trailing space after the last one
                    val gap = if (screenWidth > watchWidth) (screenWidth - watchWidth) / 2 else 24.dp
                    if (index == 0) {
                        // Gap takes an Int, so the dp value is truncated; landscape ignores the
                        // computed gap and always uses 124.
                        Gap(width = if (isPortraitMode()) gap.value.toInt() else 124)
                    }
                    Column {
                        Watch(
                            watchVtoViewModel = watchVtoViewModel,
                            watch = watch,
                            onSendEvents = onSendEvents
                        )
                        Gap(height = 32)
                    }
                    if (index == watches.size - 1) {
                        Gap(width = if (isPortraitMode()) gap.value.toInt() else 124)
                    }
                }
            }
        }
    }
}

/**
 * Draws one watch as a tappable card showing its image and name. The card is highlighted when it
 * equals the watch currently held in selectedWatchFlow.
 */
@Composable
fun Watch(watchVtoViewModel: WatchVtoViewModel, watch: VtoWatch, onSendEvents: (String, HashMap<String, String>) -> Unit) {
    val isPortrait = isPortraitMode()
    // Collected as state so that every card recomposes when the selection changes, not only the
    // card that was tapped.
    val watchValue by watchVtoViewModel.selectedWatchFlow.collectAsState()
    // The application context is used so the click handler does not keep a reference to the
    // activity.
    val context = LocalContext.current.applicationContext
    val primaryColor = PerfectLib.getColor("primary_color")
    val secondaryColor = PerfectLib.getColor("secondary_color")
    val deviceBorderColor = PerfectLib.getColor("device_border_color")

    // Portrait cards are 148dp wide and landscape cards 268dp, always 72dp tall, with clipping so
    // taps and ripples stay inside the rounded corners.
    val modifier = Modifier
        .width(if (isPortrait) 148.dp else 268.dp)
        .height(72.dp)
        .clip(RoundedCornerShape(6.dp))
        .clickable(onClick = {
            watchVtoViewModel.selectWatch(context, watch)
            val guid = watchVtoViewModel.getAppliedGuid() ?: run {
                // If no guid is found after selecting, an error is logged and the handler returns
                // early. The selection still took effect, but no click event is sent.
                SdkUtility.logMessage(context, AssuranceLevel.ERROR, "Couldn't find intersecting guid")
                return@clickable
            }
            onSendEvents.invoke("watch_clicked", hashMapOf(Pair("name", watchVtoViewModel.selectedWatchFlow.value?.name.toString()), Pair("guid", guid)))
        })
        .border(
            if (watch == watchValue)
                2.dp
            else
                1.dp,
            if (watch == watchValue)
                Color(0xFF2189FF)
            else
                deviceBorderColor,
            RoundedCornerShape(6.dp)
        )

    // Selected cards get a 2dp border in the fixed highlight colour; all others get a 1dp border
    // in the configured device border colour. Only the border and label weight mark the selection,
    // not the container colour.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(
            containerColor = primaryColor
        ),
        content = {
            Row(
                modifier = Modifier
                    .padding(8.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Loads the image asynchronously from its URL at a fixed 56dp square, so the card
                // layout stays the same while the image is loading.
                AsyncImage(
                    model = watch.imageUrl,
                    contentDescription = "Watch Image",
                    modifier = Modifier.size(56.dp)
                )
                Text(
                    text = watch.name,
                    modifier = Modifier.padding(start = 8.dp),
                    color = secondaryColor,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = if (watchValue == watch) FontWeight.Bold else FontWeight.Normal
                    )
                )
            }
        }
    )
}

/**
 * The case or the band tab: a row of the options, the selected one marked as Watch marks its card,
 * over a row of their colours.
 */
@Composable
fun <T> OptionsTab(
    optionsFlow: StateFlow<List<T>?>, selectedFlow: StateFlow<T?>, name: (T) -> String, colorsFlow: StateFlow<List<VtoColor>?>,
    selectedColorFlow: StateFlow<VtoColor?>, onSelect: (T) -> Unit, onSelectColor: (VtoColor) -> Unit
) {
    // All four flows are collected here, so a new list or a new selection from the caller
    // recomposes both rows at once.
    val options by optionsFlow.collectAsState()
    val selected by selectedFlow.collectAsState()
    val colors by colorsFlow.collectAsState()
    val selectedColor by selectedColorFlow.collectAsState()
    val primaryColor = PerfectLib.getColor("primary_color")
    val secondaryColor = PerfectLib.getColor("secondary_color")
    val deviceBorderColor = PerfectLib.getColor("device_border_color")

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
        ) {
            // A null options list draws an empty row. Selection is decided by ==, so option types
            // need value equality for the highlight to match.
            items(options ?: emptyList()) { option ->
                Card(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .selectable(selected = option == selected, onClick = { onSelect(option) })
                        .border(
                            if (option == selected) 2.dp else 1.dp,
                            if (option == selected) Color(0xFF2189FF) else deviceBorderColor,
                            RoundedCornerShape(6.dp)
                        ),
                    shape = RoundedCornerShape(6.dp),
                    colors = CardDefaults.cardColors(containerColor = primaryColor)
                ) {
                    Text(
                        text = name(option),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        color = secondaryColor,
                        style = TextStyle(
                            fontSize = 12.sp,
                            fontWeight = if (option == selected) FontWeight.Bold else FontWeight.Normal
                        )
                    )
                }
            }
        }
        // The colour row sits below the options with 12dp spacing. Its vertical padding also
        // supplies the gap beneath it.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
        ) {
            // A null colour list draws nothing. Each circle is marked selected by == against
            // selectedColor and forwards its own VtoColor on tap.
            items(colors ?: emptyList()) { color ->
                ColorCircle(hex = color.color, selected = color == selectedColor, onClick = { onSelectColor(color) })
            }
        }
    }
}
