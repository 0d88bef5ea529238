/*
 * Provides the frame shared by the settings sub-screens and one page that uses it to show a list
 * of legal sections. SettingsPage places a fixed-height title row below the status bar and a
 * scrolling column that takes the rest of the height; callers pass their body as a composable
 * lambda that is placed inside that column. SettingsInfoScreen fills it with the last-updated line
 * and then, for each section, an optional heading and its body.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.briratec.app.util.WiWiLegalSection

/**
 * A legal document: title bar, the last-updated line, then every section in order, its heading
 * (when it has one) above its body.
 */
@Composable
fun SettingsInfoScreen(
    title: String,
    lastUpdated: String,
    content: List<WiWiLegalSection>,
    onBack: () -> Unit,
) {
    SettingsPage(title = title, onBack = onBack) {
        Text(
            text = lastUpdated,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        // Sections appear in list order; a heading adds 20 dp above itself, while a body without a
        // heading sits only 8 dp below the text before it. An empty list leaves only the date
        // line.
        content.forEach { section ->
            section.heading?.let { heading ->
                Text(
                    text = heading,
                    modifier = Modifier.padding(top = 20.dp),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Text(
                text = section.body,
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * The settings sub-screens' frame: back arrow and title, then the scrolling content.
 */
@Composable
internal fun SettingsPage(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The background covers the whole window, including the area behind the system bars, because
    // the insets are applied only to the inner row and column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // statusBarsPadding comes before height, so the inset is added outside the 52 dp and the
        // bar's content keeps its full 52 dp below the status bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(52.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This only reports the tap through onBack; the frame does no navigation itself.
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            Text(
                text = title,
                modifier = Modifier.padding(start = 4.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // weight(1f) gives this column whatever height the bar leaves; verticalScroll is placed
        // before the navigation-bar inset and the 20/12 dp padding, so that spacing lies inside
        // the scrolled content and moves with it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            // content is a plain composable lambda and not a ColumnScope one, so its children
            // stack in this Column but cannot use Column-only modifiers such as weight.
            content()
        }
    }
}
