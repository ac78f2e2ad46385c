// Stand-in for coil3's AsyncImage (coil3 is served only for Compose 1.7 and up; the project is on Compose 1.3):
// loads the image at the model's URL off the main thread and shows it, an empty box until then or on failure.
package coil3.compose

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AsyncImage(model: Any?, contentDescription: String?, modifier: Modifier = Modifier) {
    var image by remember(model) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(model) {
        image = withContext(Dispatchers.IO) {
            runCatching { URL(model.toString()).openStream().use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull()
        }
    }
    image?.let { Image(it, contentDescription, modifier) } ?: Box(modifier)
}
