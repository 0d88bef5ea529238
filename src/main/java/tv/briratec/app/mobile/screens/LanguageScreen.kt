/*
 * Lets the user choose between English and the current country's own language, and keeps the
 * choice under one key in a private SharedPreferences file. The stored value is the enum
 * constant's name; when the screen opens it is matched back against InterfaceLanguageMode's
 * entries and falls back to English when missing or unrecognised. A tap updates the mark on screen
 * and writes the name in the same step. Only the mode is recorded; nothing here changes the app's
 * locale.
 */
package tv.briratec.app.mobile.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import tv.briratec.app.model.WiWiCountry

/**
 * Any code that reads this choice must open this same file name and key.
 */
private const val LANGUAGE_PREFERENCES = "wiwi_language_preferences"
private const val KEY_LANGUAGE_MODE = "interface_language_mode"

/**
 * Interface language: English, or the selected country's own language. The choice is stored, so
 * the screen opens with it marked.
 */
@Composable
fun LanguageScreen(country: WiWiCountry, onBack: () -> Unit) {
    val context = LocalContext.current.applicationContext
    val preferences = remember(context) { context.getSharedPreferences(LANGUAGE_PREFERENCES, Context.MODE_PRIVATE) }
    // Read once, when the screen enters composition; the saved string has to equal an enum name
    // exactly, so a renamed constant falls back to English.
    var mode by remember {
        val stored = preferences.getString(KEY_LANGUAGE_MODE, null)
        mutableStateOf(InterfaceLanguageMode.entries.firstOrNull { it.name == stored } ?: InterfaceLanguageMode.English)
    }
    // apply() writes to disk in the background after the state has already changed, so the
    // checkmark moves without waiting for storage.
    val choose: (InterfaceLanguageMode) -> Unit = { chosen ->
        mode = chosen
        preferences.edit().putString(KEY_LANGUAGE_MODE, chosen.name).apply()
    }
    // The language name is given in that language and capitalised with its own rules; a country
    // whose language is "fr" shows "Français".
    val regionLocale = Locale(country.language)
    val regionLanguage = regionLocale.getDisplayLanguage(regionLocale).replaceFirstChar { it.titlecase(regionLocale) }

    SettingsPage(title = "Language", onBack = onBack) {
        LanguageOption("English", null, mode == InterfaceLanguageMode.English) { choose(InterfaceLanguageMode.English) }
        // Only the regional option gets a subtitle, which is the country's display name; the
        // English row passes null.
        LanguageOption(regionLanguage, country.displayName, mode == InterfaceLanguageMode.FollowRegion) {
            choose(InterfaceLanguageMode.FollowRegion)
        }
    }
}

@Composable
private fun LanguageOption(title: String, subtitle: String?, selected: Boolean, onClick: () -> Unit) {
    // The whole row is the tap target; the title column takes the leftover width through weight,
    // which pushes the checkmark to the right end, and only the selected row draws it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp)
            subtitle?.let {
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
        }
        if (selected) {
            Text(text = "✓", color = MaterialTheme.colorScheme.primary, fontSize = 18.sp)
        }
    }
}
