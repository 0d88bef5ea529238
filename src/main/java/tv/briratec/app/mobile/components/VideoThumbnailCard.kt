/*
 * Renders one tappable video card with the thumbnail on top, the title below it and, when one can
 * be formatted, a relative publish time. The image address comes from the video's YouTube link,
 * and the shown date prefers the YouTube publish date over the article date.
 */
package tv.briratec.app.mobile.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import java.util.Locale
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.util.RelativeTimeFormatter
import tv.briratec.app.util.YouTubeThumbnails

/**
 * A single video card.
 * Thumbnail 16:9 above the title.
 */
@Composable
fun VideoThumbnailCard(
    video: ApiVideo,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.width(168.dp),
) {
    val url = YouTubeThumbnails.urlFor(video.youtubeUrl)
    // The caller's modifier carries the click, so the image and texts form one tap target; passing
    // any modifier replaces the default 168 dp width.
    Column(modifier = modifier.clickable(onClick = onClick)) {
        // The 16:9 ratio takes its height from the column width, and Crop trims thumbnails of
        // other ratios to fill it before the corners are rounded.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(url)
                .crossfade(true)
                .build(),
            contentDescription = video.title,
            modifier = Modifier
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop,
        )
        // The width stays fixed at 168 dp even when the card's modifier sets another width.
        Text(
            video.title,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.width(168.dp),
        )
        // The article date is used only when the YouTube date is null, and the device's language
        // code picks the wording.
        val published = RelativeTimeFormatter.format(
            video.youtubePublishDate ?: video.articlePublishDate,
            Locale.getDefault().language,
        )
        // A blank result drops both the spacer and the label, so cards without a date leave no
        // gap.
        if (published.isNotBlank()) {
            Spacer(Modifier.height(2.dp))
            Text(
                published,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.width(168.dp),
            )
        }
    }
}
