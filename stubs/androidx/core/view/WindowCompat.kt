// Stand-in for androidx.core.view.WindowCompat (Android-only, not on Maven Central): gives the
// window's insets controller, which hands on to the platform one.
package androidx.core.view

import android.view.View
import android.view.Window

object WindowCompat {
    fun getInsetsController(window: Window, view: View): WindowInsetsControllerCompat =
        WindowInsetsControllerCompat(window, view)
}
