/*
 * Draws a source's avatar as a box clipped to a circle with the surface-variant fill, holding the
 * source's first letter, with the remote image stacked over it whenever a URL is given.
 */
package tv.briratec.app.mobile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/**
 * A source's round icon. The source's initial sits underneath, so it shows until the image loads,
 * and stays when there is no icon or loading fails.
 */
@Composable
fun SourceIcon(url: String?, sourceName: String, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        // The letter is sized at 0.6 of the icon's side, so a 40 dp icon gets a 24 sp letter; an
        // empty name gives empty text and leaves only the filled circle.
        Text(
            text = sourceName.take(1).uppercase(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = (size.value * 0.6f).sp
        )
        if (url != null) {
            // Declared after the Text, so the image is drawn on top and covers the letter once it
            // loads; Crop fills the whole circle without letterboxing.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop
            )
        }
    }
}
