// Stand-in for androidx.activity.ComponentActivity (Android-only, not on Maven Central): a plain
// android.app.Activity that keeps what setContent hands it for a host harness to compose, and routes
// onBackPressed to the BackHandlers registered from that content.
package androidx.activity

import android.app.Activity
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CopyOnWriteArrayList

open class ComponentActivity : Activity() {
    /** The content given to setContent, with LocalContext, LocalView and LocalConfiguration provided. */
    var composeContent: (@Composable () -> Unit)? = null
        internal set

    /** The configuration last reported to onConfigurationChanged; null until the first change. */
    internal var changedConfiguration: Configuration? by mutableStateOf(null)
        private set

    internal class BackCallback(var enabled: Boolean, var onBack: () -> Unit)

    // Registered while composing (desktop: the AWT event thread), read on the Android main thread.
    internal val backCallbacks = CopyOnWriteArrayList<BackCallback>()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changedConfiguration = Configuration(newConfig)
    }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) {
            callback.onBack()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }
}
