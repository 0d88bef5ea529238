// Stand-in for the Android-only composition locals of androidx.compose.ui.platform (Jetpack Compose for
// Android, not on Maven Central): LocalContext, LocalView and LocalConfiguration. The host
// (androidx.activity.compose.setContent, or a test) provides them; reading one that is not provided fails.
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext: ProvidableCompositionLocal<Context> = staticCompositionLocalOf { notProvided("LocalContext") }

val LocalView: ProvidableCompositionLocal<View> = staticCompositionLocalOf { notProvided("LocalView") }

val LocalConfiguration: ProvidableCompositionLocal<Configuration> =
    staticCompositionLocalOf { notProvided("LocalConfiguration") }

private fun notProvided(name: String): Nothing = error("CompositionLocal $name not present")
