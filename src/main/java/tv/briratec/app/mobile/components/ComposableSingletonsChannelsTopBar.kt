/*
 * Stores one composable lambda that draws the hamburger icon using its default modifier and color.
 */
package tv.briratec.app.mobile.components

import androidx.compose.runtime.Composable

@Suppress("ktlint")
internal object ComposableSingletonsChannelsTopBar {
    public val hamburgerIcon: @Composable () -> Unit = {
        HamburgerIcon()
    }

}
