package spacer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Empty space of the given size in dp. */
@Composable
fun Gap(width: Int = 0, height: Int = 0) {
    Spacer(Modifier.size(width.dp, height.dp))
}
