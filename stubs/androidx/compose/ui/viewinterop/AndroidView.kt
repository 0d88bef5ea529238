// Stand-in for androidx.compose.ui.viewinterop.AndroidView (Jetpack Compose for Android, not on Maven
// Central). The view is made once from LocalContext and updated after every recomposition, but it is
// not drawn on desktop: an empty Box with the modifier takes its place in the layout.
// On Android composition runs on the main thread, which has a Looper that views (WebView) require;
// desktop Compose may compose on a thread without one (the AWT event thread), so one is prepared there.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    update: (T) -> Unit = {},
) {
    val context = LocalContext.current
    val view = remember(context) {
        if (Looper.myLooper() == null) Looper.prepare()
        factory(context)
    }
    SideEffect { update(view) }
    Box(modifier)
}
