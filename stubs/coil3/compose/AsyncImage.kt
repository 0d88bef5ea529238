// Stand-in for coil3.compose.AsyncImage (coil's Android build is not on Maven Central): loads the URL
// given directly or as an ImageRequest's data with OkHttp off the main thread, decodes it with Skia and
// shows it with foundation's Image. While loading, on failure, or for a null URL only an empty Box
// with the modifier is laid out.
package coil3.compose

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
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import coil3.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.skia.Image as SkiaImage

private val imageClient: OkHttpClient by lazy { OkHttpClient() }

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    val url = (if (model is ImageRequest) model.data else model)?.toString()
    var bitmap by remember(url) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(url) {
        if (url != null) {
            bitmap = withContext(Dispatchers.IO) { loadImage(url) }
        }
    }
    val loaded = bitmap
    if (loaded != null) {
        Image(
            bitmap = loaded,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
        )
    } else {
        Box(modifier)
    }
}

private fun loadImage(url: String): ImageBitmap? = runCatching {
    val request = Request.Builder().url(url).build()
    imageClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) return@runCatching null
        SkiaImage.makeFromEncoded(response.body.bytes()).toComposeImageBitmap()
    }
}.getOrNull()
