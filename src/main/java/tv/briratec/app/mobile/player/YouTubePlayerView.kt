/*
 * Hosts a WebView in Compose: the factory builds it once with JavaScript on, playback allowed
 * without a tap and the bridge object registered, and every update pass hands the view to the
 * controller and asks it to load the id at initialIndex. The controller drops repeat loads of the
 * same id, so recomposition does not reload the page.
 */
package tv.briratec.app.mobile.player

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The app's player: a WebView with YouTube's iframe player for videoIds[initialIndex]. The page
 * reports ready and errors back through a JavaScript bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun YouTubePlayerView(
    videoIds: List<String>,
    initialIndex: Int,
    controller: YouTubePlayerController,
    modifier: Modifier = Modifier,
    onReady: () -> Unit = {},
    onError: () -> Unit = {},
) {
    // The bridge is created only once, in the factory; reading these updated states lets it call
    // the latest callbacks and not the ones from the first composition.
    val currentOnReady by rememberUpdatedState(onReady)
    val currentOnError by rememberUpdatedState(onError)
    // An initialIndex outside videoIds makes getOrNull return null, and nothing is loaded.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                // Needed for the page's autoplay: 1 to start without a tap.
                settings.mediaPlaybackRequiresUserGesture = false
                addJavascriptInterface(
                    object {
                        // Only methods with this annotation can be called from the page; onError
                        // receives the code as text but calls onError without it.
                        @JavascriptInterface
                        fun onReady() = currentOnReady()

                        @JavascriptInterface
                        fun onError(code: String) = currentOnError()
                    },
                    YouTubePlayerController.BRIDGE_NAME,
                )
            }
        },
        modifier = modifier,
        update = { webView ->
            controller.attach(webView)
            videoIds.getOrNull(initialIndex)?.let(controller::load)
        },
    )
}
