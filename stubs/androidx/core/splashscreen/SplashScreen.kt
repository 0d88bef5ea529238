// Stand-in for androidx.core.splashscreen.SplashScreen (Android-only, not on Maven Central). There is
// no system splash window here: installSplashScreen only hands back a handle, and the activity keeps
// the theme its manifest gives it.
package androidx.core.splashscreen

import android.app.Activity

class SplashScreen private constructor() {
    companion object {
        fun Activity.installSplashScreen(): SplashScreen = SplashScreen()
    }
}
