// Stand-in for androidx.core.view.WindowInsetsControllerCompat (Android-only, not on Maven Central):
// hands on to the platform window's android.view.WindowInsetsController (API 30+).
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

class WindowInsetsControllerCompat(window: Window, view: View) {
    /**
     * With no controller, calls do nothing; androidx uses system UI flags on older APIs.
     */
    private val controller: WindowInsetsController? = window.insetsController ?: view.windowInsetsController

    var systemBarsBehavior: Int
        get() = controller?.systemBarsBehavior ?: WindowInsetsController.BEHAVIOR_DEFAULT
        set(value) {
            controller?.systemBarsBehavior = value
        }

    fun hide(types: Int) {
        controller?.hide(types)
    }

    fun show(types: Int) {
        controller?.show(types)
    }

    companion object {
        const val BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE: Int =
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
