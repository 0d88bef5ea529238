// Stand-in for androidx.core.view.WindowInsetsCompat (Android-only, not on Maven Central): only the
// inset type masks, handed on to android.view.WindowInsets.Type.
package androidx.core.view

import android.view.WindowInsets

class WindowInsetsCompat private constructor() {
    object Type {
        fun systemBars(): Int = WindowInsets.Type.systemBars()
    }
}
