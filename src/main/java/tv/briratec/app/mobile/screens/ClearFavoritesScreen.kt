/*
 * Reads the favorite count once, shows either an empty note or a confirmation that carries that
 * count, and enables a red Clear button only while there is something to remove. Pressing it
 * clears the stored favorites through FavoritesPreferences, sets the count from what that call
 * returns, and only then reports to the caller.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.briratec.app.data.repository.FavoritesPreferences

/**
 * Asks before clearing; confirming empties the stored favorites and then calls [onCleared].
 */
@Composable
fun ClearFavoritesScreen(onBack: () -> Unit, onCleared: () -> Unit) {
    // The application context, used as the remember key, builds the preferences wrapper once and
    // not on every recomposition.
    val context = LocalContext.current.applicationContext
    val favoritesPreferences = remember(context) { FavoritesPreferences(context) }
    // Counted once, on first composition; favorites changed elsewhere while this screen is open
    // are not picked up.
    var favoriteCount by remember { mutableStateOf(favoritesPreferences.getFavorites().size) }

    SettingsPage(title = "Clear Favorites", onBack = onBack) {
        // With three stored favorites the prompt reads "Remove all 3 favorites from this device?
        // This can't be undone."
        Text(
            text = if (favoriteCount == 0) {
                "No favorites yet"
            } else {
                "Remove all $favoriteCount favorites from this device? This can't be undone."
            },
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 15.sp,
        )
        // The count is taken from the list that clearFavorites returns; when that list is empty,
        // the text switches to "No favorites yet" and the button disables itself, and onCleared
        // runs after this update.
        Button(
            onClick = {
                favoriteCount = favoritesPreferences.clearFavorites().size
                onCleared()
            },
            enabled = favoriteCount > 0,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
        ) {
            Text("Clear")
        }
    }
}
