// Stand-in for the Android resource readers of androidx.compose.ui.res (Jetpack Compose for Android,
// not on Maven Central): painterResource(Int) and stringResource(Int), read through LocalContext's
// Resources. Drawables are decoded from their raw (PNG, JPEG, WebP) bytes with Skia.
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalContext
import org.jetbrains.skia.Image

@Composable
fun painterResource(id: Int): Painter {
    val resources = LocalContext.current.resources
    return remember(resources, id) {
        val bytes = resources.openRawResource(id).use { it.readBytes() }
        val image = try {
            Image.makeFromEncoded(bytes)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException(
                "Drawable ${resources.getResourceName(id)} is not a bitmap image Skia can decode", e
            )
        }
        BitmapPainter(image.toComposeImageBitmap())
    }
}

@Composable
fun stringResource(id: Int): String = LocalContext.current.resources.getString(id)
