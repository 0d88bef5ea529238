/*
 * Maps the WiWiMobileColors palette onto Material 3 dark and light color schemes. WiWiMobileTheme
 * picks one of them from a boolean and wraps its content in MaterialTheme with the default type
 * scale. Roles not set here fall back to the defaults of darkColorScheme and lightColorScheme. In
 * both schemes, onSurface reuses the onBackground color, and primary is the same shared blue.
 */
package tv.briratec.app.mobile.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val WiWiDarkColorScheme: ColorScheme = darkColorScheme(
    primary = WiWiMobileColors.Blue,
    onPrimary = WiWiMobileColors.DarkBackground,
    background = WiWiMobileColors.DarkBackground,
    onBackground = WiWiMobileColors.DarkOnBackground,
    surface = WiWiMobileColors.DarkSurface,
    onSurface = WiWiMobileColors.DarkOnBackground,
    surfaceVariant = WiWiMobileColors.DarkSurfaceVariant,
    onSurfaceVariant = WiWiMobileColors.DarkMutedText
)

private val WiWiLightColorScheme: ColorScheme = lightColorScheme(
    primary = WiWiMobileColors.Blue,
    onPrimary = Color.White,
    background = WiWiMobileColors.LightBackground,
    onBackground = WiWiMobileColors.LightOnBackground,
    surface = WiWiMobileColors.LightSurface,
    onSurface = WiWiMobileColors.LightOnBackground,
    surfaceVariant = WiWiMobileColors.LightSurfaceVariant,
    onSurfaceVariant = WiWiMobileColors.LightMutedText
)

/**
 * Material's default type scale.
 */
private val wiWiMobileTypography = Typography()

/**
 * Dark is the default, so callers get the light scheme only by passing darkTheme = false. Nothing
 * here reads the system setting.
 */
@Composable
fun WiWiMobileTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) {
        WiWiDarkColorScheme
    } else {
        WiWiLightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = wiWiMobileTypography,
        content = content
    )
}
