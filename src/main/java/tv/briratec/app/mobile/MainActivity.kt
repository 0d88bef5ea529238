/*
 * Acts as the launch activity: it shows the system splash screen, then draws the Compose UI edge
 * to edge under the app theme.
 */
package tv.briratec.app.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import tv.briratec.app.mobile.ui.theme.WiWiMobileTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The theme wraps the root composable, so all content drawn below MobileApp shares it.
        setContent { WiWiMobileTheme { MobileApp() } }
    }
}
