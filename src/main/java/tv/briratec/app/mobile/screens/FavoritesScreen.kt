/*
 * Shows a placeholder for favorites: a full-size box that centers one padded text message in the
 * theme's on-background color.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun FavoritesScreen(modifier: Modifier = Modifier) {
    // The caller's modifier applies to this box only, with fillMaxSize appended after it.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The text gets a fresh Modifier, so caller modifiers never reach it.
        Text(
            "Favorites -- coming soon",
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onBackground
        )
    }
}
