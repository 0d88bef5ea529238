/*
 * Holds the one WebView currently attached and the id of the last video sent to it, and builds a
 * self-contained HTML page that starts YouTube's iframe API for that id. attach has to come before
 * load, since load returns silently while no view is attached. Attaching a different WebView
 * forgets the loaded id, so the next load renders into the new view even for the same id. The page
 * reports back by calling a JavaScript object named BRIDGE_NAME, which YouTubePlayerView registers
 * on the WebView.
 */
package tv.briratec.app.mobile.player

import android.webkit.WebView

/**
 * Drives the player's WebView: loads YouTube's iframe player for one video id at a time.
 */
class YouTubePlayerController {
    private var webView: WebView? = null
    private var loadedVideoId: String? = null

    internal fun attach(view: WebView) {
        // Compared by identity, so handing back the same view keeps the id and skips the reload.
        if (webView !== view) loadedVideoId = null
        webView = view
    }

    /**
     * Loading the id that is already loaded does nothing, so recompositions don't restart playback.
     */
    internal fun load(videoId: String) {
        val view = webView ?: return
        if (videoId == loadedVideoId) return
        // Recorded before the page loads, so a second call with this id during loading is already
        // ignored.
        loadedVideoId = videoId
        // The YouTube origin is given as the base URL, so the inline page runs under that origin.
        view.loadDataWithBaseURL(PLAYER_BASE_URL, playerHtml(videoId), "text/html", "utf-8", null)
    }

    /**
     * onYouTubeIframeAPIReady is the global function the iframe_api script calls once it has
     * loaded; onError passes the player's numeric error code on as a string.
     */
    private fun playerHtml(videoId: String): String = """
        <!DOCTYPE html>
        <html><head><meta name="viewport" content="width=device-width, initial-scale=1">
        <style>html,body,#player{margin:0;width:100%;height:100%;background:#000}</style></head>
        <body><div id="player"></div>
        <script src="https://www.youtube.com/iframe_api"></script>
        <script>
        function onYouTubeIframeAPIReady() {
          new YT.Player('player', {
            width: '100%', height: '100%', videoId: '$videoId',
            playerVars: { autoplay: 1, playsinline: 1, rel: 0 },
            events: {
              onReady: function () { $BRIDGE_NAME.onReady(); },
              onError: function (event) { $BRIDGE_NAME.onError(String(event.data)); }
            }
          });
        }
        </script></body></html>
    """.trimIndent()

    internal companion object {
        // Must equal the name the view passes to addJavascriptInterface, because the page calls
        // WiWiPlayer.onReady() and WiWiPlayer.onError() on it.
        const val BRIDGE_NAME = "WiWiPlayer"
        private const val PLAYER_BASE_URL = "https://www.youtube.com"
    }
}
