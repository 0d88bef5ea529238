/*
 * Fills the shared settings frame with a static about page: logo, app name, tagline and a fixed
 * description, stacked top to bottom in the scrolling column that SettingsPage provides. Nothing
 * here keeps state; the back action goes straight to the frame's arrow.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.briratec.app.mobile.R

@Composable
fun AboutScreen(onBack: () -> Unit) {
    SettingsPage(title = "About WiWi", onBack = onBack) {
        // Fixed at 92 dp wide, and Fit keeps the drawable's aspect ratio, so its height follows
        // from the width.
        Image(
            painter = painterResource(R.drawable.wiwi_logo),
            contentDescription = "WiWi",
            modifier = Modifier.width(92.dp),
            contentScale = ContentScale.Fit,
        )
        // The top paddings of 16, 6 and 16 dp are the only gaps between items, since the frame's
        // column adds no spacing of its own.
        Text(
            text = stringResource(R.string.app_name),
            modifier = Modifier.padding(top = 16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = stringResource(R.string.tagline),
            modifier = Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )
        // The body is a literal here, while the name and tagline above come from string resources.
        Text(
            text = "WiWi organizes publicly available YouTube videos into channels for your country. " +
                "All playback happens through YouTube.",
            modifier = Modifier.padding(top = 16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}
