// Stand-in for androidx.activity.compose.setContent and BackHandler (Android-only, not on Maven
// Central). setContent keeps the content in ComponentActivity.composeContent, with LocalContext,
// LocalView and LocalConfiguration provided, for a host harness (ImageComposeScene or the Compose test
// rule) to compose. BackHandler registers with the ComponentActivity found in LocalContext.
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val activity = this
    composeContent = { ActivityLocals(activity, content) }
}

// A function of its own, so that a configuration change recomposes it. Configurations are copied:
// the platform changes resources.configuration in place, which would hide the change from Compose.
@Composable
private fun ActivityLocals(activity: ComponentActivity, content: @Composable () -> Unit) {
    val initialConfiguration = remember(activity) { Configuration(activity.resources.configuration) }
    CompositionLocalProvider(
        LocalContext provides activity,
        LocalView provides activity.window.decorView,
        LocalConfiguration provides (activity.changedConfiguration ?: initialConfiguration),
        content = content,
    )
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current.findComponentActivity()
    val callback = remember { ComponentActivity.BackCallback(enabled, onBack) }
    SideEffect {
        callback.enabled = enabled
        callback.onBack = onBack
    }
    DisposableEffect(activity) {
        activity?.backCallbacks?.add(callback)
        onDispose { activity?.backCallbacks?.remove(callback) }
    }
}

private tailrec fun Context.findComponentActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext?.findComponentActivity()
    else -> null
}
