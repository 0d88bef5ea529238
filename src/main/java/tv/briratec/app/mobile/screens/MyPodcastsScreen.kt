/*
 * Shows the region's podcast sources as a list of on/off rows, each with its own switch. It
 * fetches the region's channels, takes the first channel whose id marks it as the podcasts
 * channel, and merges that channel's videos into one entry per source name. The disabled names are
 * read from PodcastPreferences into state keyed by region. Each tap rewrites the whole stored set
 * for the region and then calls onPodcastsChanged. Names are compared trimmed and lowercased
 * everywhere: when grouping, counting, drawing the switch and toggling, so spacing or case
 * differences never split a source or miss a match.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import tv.briratec.app.data.model.ApiChannel
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.data.repository.ChannelRepository
import tv.briratec.app.data.repository.PodcastPreferences

/**
 * "My Podcasts". Lists every podcast source found in the Podcasts feed;
 * toggling off writes the name into the per-region disabled set.
 */
@Composable
fun MyPodcastsScreen(
    region: String,
    onBack: () -> Unit,
    onPodcastsChanged: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered without a key, so one repository instance serves every region this screen shows.
    val repository = remember { ChannelRepository() }
    val appContext = LocalContext.current.applicationContext
    val preferences = remember(appContext) { PodcastPreferences(appContext) }
    // Not keyed by region, so after a region change the previous Loading, Error or Loaded view
    // stays on screen until the new fetch assigns a result.
    val state = remember { mutableStateOf<MyPodcastsUiState>(MyPodcastsUiState.Loading) }
    // Keyed by region so that switching region reloads the stored set for the new region; within
    // one region, togglePodcast updates this state directly instead of rereading preferences.
    val disabledPodcastNames = remember(region) {
        mutableStateOf(preferences.disabledPodcastNames(region))
    }

    // Restarts, cancelling any fetch still running, whenever region changes; getChannels yields a
    // Result that is mapped to Loaded on success or Error on failure.
    LaunchedEffect(region) {
        state.value = repository.getChannels(region)
            .map { channels ->
                val podcastsChannel = channels.firstOrNull(::isPodcastsChannel)
                // A region without a podcasts channel still ends as Loaded with an empty list, not
                // as Error.
                MyPodcastsUiState.Loaded(
                    groupIntoPodcastEntries(podcastsChannel?.videos.orEmpty())
                )
            }
            .getOrElse { throwable ->
                MyPodcastsUiState.Error(throwable.message ?: "Unknown error")
            }
    }

    // Adds the normalized name to the disabled set if it is absent and removes it if present; for
    // example " Tech Talk " becomes "tech talk" in both cases.
    fun togglePodcast(podcastName: String) {
        val normalized = podcastName.trim().lowercase()
        val disabled = disabledPodcastNames.value
        // Assigns a new set instead of mutating the old one, so Compose sees the state change and
        // recomposes the switches and the count.
        disabledPodcastNames.value = if (disabled.contains(normalized)) {
            disabled - normalized
        } else {
            disabled + normalized
        }
        // Persists the whole updated set for this region before notifying the caller, so a
        // listener that rereads preferences sees the new value.
        preferences.saveDisabledPodcastNames(region, disabledPodcastNames.value)
        onPodcastsChanged()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(52.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text(
                text = "My Podcasts",
                modifier = Modifier.padding(start = 4.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Captured into a local so the smart cast gives access to message and podcasts in each
        // branch.
        when (val current = state.value) {
            is MyPodcastsUiState.Loading -> Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
            is MyPodcastsUiState.Error -> Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Couldn't load podcasts:\n${current.message}",
                    modifier = Modifier.padding(24.dp),
                    color = MaterialTheme.colorScheme.onBackground,
                )
            }
            is MyPodcastsUiState.Loaded -> {
                val podcasts = current.podcasts
                val total = podcasts.size
                // Counts entries whose normalized name is not disabled; with five entries and two
                // of their names in the set, the header reads "3 of 5 podcasts selected".
                val selected = podcasts.count { entry ->
                    entry.name.trim().lowercase() !in disabledPodcastNames.value
                }
                Column(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    Text(
                        text = "$selected of $total podcasts selected",
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                    )
                    LazyColumn(
                        modifier = Modifier.weight(1f).navigationBarsPadding(),
                        contentPadding = PaddingValues(vertical = 8.dp),
                    ) {
                        // Names are unique keys because grouping already merged sources that
                        // differ only in spacing or case.
                        items(podcasts, key = { it.name }) { entry ->
                            val enabled = entry.name.trim().lowercase() !in disabledPodcastNames.value
                            // The whole row is the tap target; because the Switch below gets a
                            // null onCheckedChange, tapping it does not trigger a separate toggle
                            // of its own.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { togglePodcast(entry.name) }
                                    .padding(horizontal = 20.dp, vertical = 12.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // Uses the entry's first non-blank icon URL; when the URL is
                                    // null, only the surfaceVariant circle background remains
                                    // visible.
                                    AsyncImage(
                                        model = entry.iconUrl,
                                        contentDescription = null,
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier
                                            .size(36.dp)
                                            .clip(CircleShape)
                                            .background(MaterialTheme.colorScheme.surfaceVariant),
                                    )
                                    Text(
                                        text = entry.name,
                                        modifier = Modifier.padding(start = 14.dp),
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = 16.sp,
                                    )
                                }
                                Switch(
                                    checked = enabled,
                                    onCheckedChange = null,
                                )
                            }
                            HorizontalDivider(
                                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.08f),
                            )
                        }
                    }
                }
            }
        }
    }
}

// Group videos by trimmed, lowercased source name.
private fun groupIntoPodcastEntries(videos: List<ApiVideo>): List<PodcastEntry> {
    // Insertion order keeps the first video seen for each source at the head of its list, and that
    // video supplies the display name.
    val grouped = LinkedHashMap<String, MutableList<ApiVideo>>()
    videos
        .filter { it.source.name.trim().isNotEmpty() }
        .forEach { video ->
            val key = video.source.name.trim().lowercase()
            // Sources "BBC News " and "bbc news" share the key "bbc news", so they form one entry
            // named "BBC News" if that spelling appeared first.
            grouped.getOrPut(key) { mutableListOf() }.add(video)
        }
    // Sorting by lowercased name sets the final order regardless of feed order; the icon is taken
    // from the first video in the group with a non-blank URL.
    return grouped.values
        .map { sourceVideos ->
            PodcastEntry(
                name = sourceVideos.first().source.name.trim(),
                iconUrl = sourceVideos.firstNotNullOfOrNull { video ->
                    video.source.iconUrl?.trim()?.takeIf { it.isNotEmpty() }
                },
            )
        }
        .sortedBy { it.name.lowercase() }
}

/**
 * The id is trimmed and lowercased first, so " Podcasts-BR" matches while "podcast" does not.
 */
private fun isPodcastsChannel(channel: ApiChannel): Boolean {
    // Matches "podcasts" or any "podcasts-" prefixed id.
    val id = channel.id.trim().lowercase()
    return id == "podcasts" || id.startsWith("podcasts-")
}
