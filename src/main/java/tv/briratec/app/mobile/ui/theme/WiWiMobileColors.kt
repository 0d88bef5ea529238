/*
 * Holds the raw color constants behind the theme: one shared accent blue, then parallel dark and
 * light sets of background, surface, surface variant, main text and muted text. They are read by
 * MobileTheme's schemes and directly by the sign-in glow.
 */
package tv.briratec.app.mobile.ui.theme

import androidx.compose.ui.graphics.Color

object WiWiMobileColors {
    val Blue = Color(0xFF5EBCED)

    val DarkBackground = Color(0xFF02070E)
    val DarkSurface = Color(0xFF0B1522)
    val DarkSurfaceVariant = Color(0xFF163455)
    val DarkOnBackground = Color(0xFFCCCCCC)
    val DarkMutedText = Color(0xFF9FAAB8)

    val LightBackground = Color(0xFFF7F9FB)
    val LightSurface = Color(0xFFFFFFFF)
    val LightSurfaceVariant = Color(0xFFE6EEF5)
    val LightOnBackground = Color(0xFF141A21)
    val LightMutedText = Color(0xFF5B6672)
}
