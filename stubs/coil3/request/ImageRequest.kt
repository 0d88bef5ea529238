// Stand-in for coil3.request.ImageRequest and its crossfade option (coil's Android build is not on
// Maven Central, and its desktop build takes no Android Context): holds what to load for
// coil3.compose.AsyncImage.
package coil3.request

import android.content.Context

class ImageRequest private constructor(
    val context: Context,
    val data: Any?,
    val crossfade: Boolean,
) {
    class Builder(private val context: Context) {
        private var data: Any? = null
        internal var crossfade: Boolean = false

        fun data(data: Any?): Builder = apply { this.data = data }

        fun build(): ImageRequest = ImageRequest(context, data, crossfade)
    }
}

fun ImageRequest.Builder.crossfade(enable: Boolean): ImageRequest.Builder = apply { crossfade = enable }
