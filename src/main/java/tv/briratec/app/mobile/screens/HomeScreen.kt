/*
 * Builds the home screen for one region: it fetches channels and categories, drops channels the
 * user disabled, drops podcast videos from disabled sources, and shows one pager page per
 * remaining channel plus a final favorites page. uiState tracks the channel fetch, and
 * favoriteVideos holds the favorites list, which is replaced with whatever FavoritesPreferences
 * returns after each heart tap. The three version parameters act as keys that make the screen
 * reread stored preferences after they change elsewhere. Tapping a tab in ChannelsTopBar scrolls
 * the pager, and the pager's current page drives the highlighted tab.
 */
package tv.briratec.app.mobile.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tv.briratec.app.data.model.ApiChannel
import tv.briratec.app.data.model.ApiChannelCategory
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.data.repository.ChannelPreferences
import tv.briratec.app.data.repository.ChannelRepository
import tv.briratec.app.data.repository.FavoritesPreferences
import tv.briratec.app.data.repository.PodcastPreferences
import tv.briratec.app.mobile.components.ChannelsTopBar
import tv.briratec.app.mobile.components.FavoriteHeartIcon
import tv.briratec.app.mobile.components.VideoThumbnailCard

/**
 * Changing region resets the categories state and restarts both fetch effects, while the version
 * parameters only trigger rereads of local preferences.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    onVideoClick: (List<ApiVideo>, Int) -> Unit = { _, _ -> },
    onSettingsClick: () -> Unit = {},
    onReady: () -> Unit = {},
    region: String = "mk",
    countryDisplayName: String = "Local",
    channelSelectionVersion: Int = 0,
    podcastSelectionVersion: Int = 0,
    favoritesVersion: Int = 0,
) {
    val channelRepository = remember { ChannelRepository() }
    val context = LocalContext.current.applicationContext
    val favoritesPreferences = remember { FavoritesPreferences(context) }
    val channelPreferences = remember(context) { ChannelPreferences(context) }
    // Preference reads are not observed, so this set is reread only when channelSelectionVersion
    // or region changes; the filter below compares it against trimmed, lowercased channel ids.
    val disabledChannelIds = remember(channelSelectionVersion, region) {
        channelPreferences.disabledChannelIds(region)
    }
    val podcastPreferences = remember(context) { PodcastPreferences(context) }
    // Recomputed the same way as the disabled channels, and matched against trimmed, lowercased
    // video source names.
    val disabledPodcastNames = remember(podcastSelectionVersion, region) {
        podcastPreferences.disabledPodcastNames(region)
    }
    // Keyed by region, so a region switch first shows an empty category list; a failed fetch also
    // leaves it empty through getOrDefault.
    var categories by remember(region) { mutableStateOf<List<ApiChannelCategory>>(emptyList()) }
    LaunchedEffect(region) {
        categories = channelRepository.getCategories(region).getOrDefault(emptyList())
    }
    // Not keyed by region; the effect below sets it back to Loading at the start of each region's
    // fetch.
    val uiState = remember { mutableStateOf<HomeUiState>(HomeUiState.Loading) }
    // Keyed by favoritesVersion, so an outside change reloads favorites from storage and discards
    // this local copy.
    var favoriteVideos by remember(favoritesVersion) { mutableStateOf(favoritesPreferences.getFavorites()) }
    // Membership is decided by youtubeUrl, not by whole-object equality, and the state is replaced
    // with the list that the preference call returns.
    val toggleFavorite: (ApiVideo) -> Unit = { video ->
        val existing = favoriteVideos.any { favorite -> favorite.youtubeUrl == video.youtubeUrl }
        favoriteVideos = if (existing) {
            favoritesPreferences.removeFavorite(video)
        } else {
            favoritesPreferences.addFavorite(video)
        }
    }

    // Both outcomes call onReady, so the caller is released even when the fetch fails; a failure
    // with no message shows "Unknown error".
    LaunchedEffect(region) {
        uiState.value = HomeUiState.Loading
        channelRepository.getChannels(region)
            .onSuccess { allChannels ->
                val wiwiEnglish = allChannels.map { channel ->
                    channel.copy(name = wiwiEnglishChannelDisplayName(channel))
                }
                // Channels with no videos are dropped here, before any user filtering, so they
                // never get a tab.
                uiState.value = HomeUiState.Loaded(wiwiEnglish.filter { it.videos.isNotEmpty() })
                onReady()
            }
            .onFailure { error ->
                uiState.value = HomeUiState.Error(error.message ?: "Unknown error")
                onReady()
            }
    }

    // Filtering runs on every recomposition outside remember, so toggled preferences apply without
    // refetching. For example, with disabledPodcastNames {"abc"}, a podcasts channel whose videos
    // come from "ABC " and "xyz" keeps only the "xyz" video, and non-podcast channels pass through
    // unchanged.
    val channels = (uiState.value as? HomeUiState.Loaded)?.channels.orEmpty()
        .filter { it.id.trim().lowercase() !in disabledChannelIds }
        .map { channel ->
            if (disabledPodcastNames.isEmpty() || !channel.isPodcasts) {
                channel
            } else {
                channel.copy(
                    videos = channel.videos.filter { video ->
                        video.source.name.trim().lowercase() !in disabledPodcastNames
                    },
                )
            }
        }

    // channels is a new list on each recomposition, so this remember recomputes only when list
    // equality or the other keys change. The grouped result is flattened back into one list that
    // is ordered by category.
    val loadedChannels = remember(channels, categories, countryDisplayName) {
        groupChannelsByCategory(channels, categories, countryDisplayName)
            .flatMap { it.channels }
    }
    // The favorites tab is always the last page.
    val tabTitles = loadedChannels.map { it.displayTitle(countryDisplayName) } + "Favorites"
    // The page count is read through a lambda, so it follows tabTitles. It is always the channel
    // count plus one, because of the favorites page.
    val pagerState = rememberPagerState(pageCount = { tabTitles.size })
    val pagerScope = rememberCoroutineScope()
    // A set keeps the per-row isFavorite lookup cheap.
    val favoriteIds = favoriteVideos.map { it.youtubeUrl }.toSet()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        ChannelsTopBar(
            tabTitles = tabTitles,
            selectedIndex = pagerState.currentPage.coerceIn(0, (tabTitles.size - 1).coerceAtLeast(0)),
            onTabSelected = { page -> pagerScope.launch { pagerState.animateScrollToPage(page) } },
            onSettingsClick = onSettingsClick,
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            when (val state = uiState.value) {
                is HomeUiState.Loading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                }

                is HomeUiState.Error -> {
                    Text(
                        text = "Couldn't load channels:\n${state.message}",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        color = MaterialTheme.colorScheme.onBackground,
                    )
                }

                is HomeUiState.Loaded -> {
                    if (tabTitles.isEmpty()) {
                        Text(
                            text = "No channels",
                            modifier = Modifier.align(Alignment.Center),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else {
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.fillMaxSize(),
                        ) { page ->
                            val favoritesPage = page == tabTitles.lastIndex
                            val videos = if (favoritesPage) {
                                favoriteVideos
                            } else {
                                loadedChannels[page].videos
                            }
                            HomeCategoryVideoList(
                                videos = videos,
                                emptyLabel = if (favoritesPage) "No favorites yet" else "No videos",
                                favoriteIds = favoriteIds,
                                onVideoClick = onVideoClick,
                                onToggleFavorite = toggleFavorite,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the label when the list is empty; otherwise it shows a lazy column whose rows are keyed by
 * youtubeUrl, so animateItem can follow a row when favorites are added or removed.
 */
@Composable
private fun HomeCategoryVideoList(
    videos: List<ApiVideo>,
    emptyLabel: String,
    favoriteIds: Set<String>,
    onVideoClick: (List<ApiVideo>, Int) -> Unit,
    onToggleFavorite: (ApiVideo) -> Unit,
) {
    if (videos.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = emptyLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(32.dp),
        ) {
            // The click passes the whole list and the video's position; indexOf returns the first
            // equal element, and a -1 result is clamped to 0.
            itemsIndexed(
                items = videos,
                key = { _, video -> video.youtubeUrl },
            ) { _, video ->
                ChannelVideoRow(
                    video = video,
                    isFavorite = video.youtubeUrl in favoriteIds,
                    onFavoriteClick = { onToggleFavorite(video) },
                    onClick = { onVideoClick(videos, videos.indexOf(video).coerceAtLeast(0)) },
                    modifier = Modifier.animateItem(),
                )
            }
        }
    }
}

/**
 * A video card with a heart over the thumbnail's corner; the heart toggles the favorite.
 */
@Composable
internal fun ChannelVideoRow(
    video: ApiVideo,
    isFavorite: Boolean,
    onFavoriteClick: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The heart button is declared after the card, so the Box draws it on top at the card's
    // top-end corner.
    Box(modifier = modifier.fillMaxWidth()) {
        VideoThumbnailCard(video = video, onClick = onClick, modifier = Modifier.fillMaxWidth())
        // The accessibility label follows isFavorite, so it always describes the action a tap
        // would perform.
        IconButton(
            onClick = onFavoriteClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .semantics { contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites" },
        ) {
            FavoriteHeartIcon(filled = isFavorite)
        }
    }
}

/**
 * After trimming and lowercasing, only an id equal to "podcasts" or starting with "podcasts-"
 * matches; for example, " Podcasts-MK" counts as podcasts.
 */
private val ApiChannel.isPodcasts: Boolean
    get() {
        val normalizedId = id.trim().lowercase()
        return normalizedId == "podcasts" || normalizedId.startsWith("podcasts-")
    }

/**
 * Uses the same id test as isPodcasts, so every podcasts channel is shown as "Podcasts" and all
 * other channels keep their names.
 */
private fun wiwiEnglishChannelDisplayName(channel: ApiChannel): String {
    val normalizedId = channel.id.trim().lowercase()
    return when {
        normalizedId == "podcasts" || normalizedId.startsWith("podcasts-") -> "Podcasts"
        else -> channel.name
    }
}

/**
 * The "local" check ignores case but, unlike the other id checks, does not trim; a matching
 * channel is titled with the country name instead of its own.
 */
private fun ApiChannel.displayTitle(countryDisplayName: String): String =
    if (id.equals("local", ignoreCase = true)) countryDisplayName else name
