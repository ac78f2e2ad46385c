package screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The width of the screen the composition shows on. */
@Composable
fun currentScreenWidth(): Dp = LocalConfiguration.current.screenWidthDp.dp

/** Whether the screen is taller than wide. */
@Composable
fun isPortraitMode(): Boolean = LocalConfiguration.current.screenHeightDp >= LocalConfiguration.current.screenWidthDp
