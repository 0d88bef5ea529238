/*
 * Plays a list of YouTube videos one at a time. It keeps only entries whose URL yields a video id,
 * and shows either an error message or a player for the current entry. In portrait the player sits
 * in a 16:9 box above the active video's details and a scrollable up-next list with favorite
 * hearts. In landscape the player fills the screen, the system bars are hidden, and arrow buttons
 * step backward and forward with wrap-around. Every index change goes through selectVideo, which
 * clears the ready flag and the error before moving currentIndex. Favorites are loaded from
 * FavoritesPreferences once and then replaced by whatever list its add or remove call returns.
 */
package tv.briratec.app.mobile.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.util.Locale
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.data.repository.FavoritesPreferences
import tv.briratec.app.mobile.components.BackArrowIcon
import tv.briratec.app.mobile.components.SourceIcon
import tv.briratec.app.mobile.player.YouTubePlayerController
import tv.briratec.app.mobile.player.YouTubePlayerView
import tv.briratec.app.mobile.ui.theme.WiWiMobileColors
import tv.briratec.app.util.RelativeTimeFormatter
import tv.briratec.app.util.YouTubeThumbnails

/**
 * Hosts the player screen. startIndex is read against the filtered list of playable videos, not
 * the raw videos list. onFavoritesChanged runs after every favorite toggle, once the new list has
 * been stored.
 */
@Composable
fun PlayerScreen(
    videos: List<ApiVideo>,
    startIndex: Int,
    onBack: () -> Unit,
    onFavoritesChanged: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val view = LocalView.current
    // Is null when the context is not an Activity, and then the orientation and system-bar calls
    // below do nothing.
    val activity = context as? Activity
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Saves the activity's requested orientation, allows all sensor rotations while this screen is
    // shown, and restores the saved value on dispose. Keyed on Unit, so the saved value is the one
    // from before the screen first appeared. Leaving the screen also shows the system bars that
    // landscape hid.
    DisposableEffect(Unit) {
        // Is null when there is no activity, and in that case onDispose skips the restore.
        val previousOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        onDispose {
            if (activity != null && previousOrientation != null) {
                activity.requestedOrientation = previousOrientation
            }
            activity?.window?.let { WindowCompat.getInsetsController(it, view).show(WindowInsetsCompat.Type.systemBars()) }
        }
    }

    // Runs again each time the orientation flips. In landscape the bars are hidden but can still
    // be swiped in for a moment, and in portrait they are shown again.
    LaunchedEffect(isLandscape) {
        val insetsController = activity?.window?.let { WindowCompat.getInsetsController(it, view) }
        if (isLandscape) {
            insetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            insetsController?.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // Pairs each video with its extracted id so the two derived lists below stay index-aligned.
    // For example, [A, B with no id, C] becomes [(A, idA), (C, idC)], so position 1 means C in
    // both lists.
    val cleanEntries = remember(videos) {
        videos.mapNotNull { video ->
            YouTubeThumbnails.videoIdFor(video.youtubeUrl)?.let { video to it }
        }
    }
    val cleanVideos = remember(cleanEntries) { cleanEntries.map { it.first } }
    val cleanVideoIds = remember(cleanEntries) { cleanEntries.map { it.second } }
    // Clamps into the filtered range: startIndex 5 with two playable videos gives 1, and an empty
    // list gives 0, so cleanVideoIds[currentIndex] is valid whenever the list is non-empty.
    val initialIndex = remember(cleanVideoIds, startIndex) {
        if (cleanVideoIds.isEmpty()) 0 else startIndex.coerceIn(0, cleanVideoIds.lastIndex)
    }
    // Keyed on the id list and initialIndex, so a new video list or start position resets the
    // selection to initialIndex instead of keeping an index that may be out of range.
    var currentIndex by remember(cleanVideoIds, initialIndex) { mutableIntStateOf(initialIndex) }
    // Set by the player's onReady callback and cleared by selectVideo. It drives the loading
    // spinner.
    var isReady by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Kept across recompositions so the same controller instance is passed to YouTubePlayerView
    // each time.
    val controller = remember { YouTubePlayerController() }
    val favoritesPreferences = remember { FavoritesPreferences(context.applicationContext) }
    // Read from preferences only on first composition. Later values come from toggleFavorite.
    var favoriteVideos by remember { mutableStateOf(favoritesPreferences.getFavorites()) }
    // Favorites are matched by youtubeUrl, both here and in toggleFavorite.
    val favoriteIds = remember(favoriteVideos) { favoriteVideos.map { it.youtubeUrl }.toSet() }
    // Every video except the current one, each paired with its position in cleanVideos. For
    // example, with three videos and currentIndex 1 this gives [(0, A), (2, C)], so a tap on C
    // still selects index 2.
    val upNextEntries = remember(cleanVideos, currentIndex) {
        cleanVideos.mapIndexedNotNull { index, video ->
            if (index == currentIndex) null else index to video
        }
    }
    // Decides between add and remove by checking the in-memory favorites, then stores the list
    // that preferences returns. The lambda reads favoriteVideos through its state, so it sees the
    // current value even though it is remembered.
    val toggleFavorite = remember(favoritesPreferences, onFavoritesChanged) {
        { video: ApiVideo ->
            favoriteVideos = if (favoriteVideos.any { favorite -> favorite.youtubeUrl == video.youtubeUrl }) {
                favoritesPreferences.removeFavorite(video)
            } else {
                favoritesPreferences.addFavorite(video)
            }
            onFavoritesChanged()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        // In landscape the box takes the whole screen. In portrait it takes the full width at
        // 16:9, and the rest of the column holds the details and the list.
        Box(
            modifier = if (isLandscape) {
                Modifier
                    .fillMaxSize()
                    .background(Color.Black)
            } else {
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .background(Color.Black)
            },
            contentAlignment = Alignment.TopStart
        ) {
            // No playable ids means no player is created, and only this message is shown.
            if (cleanVideoIds.isEmpty()) {
                Text(
                    text = "Couldn't play this video",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(24.dp),
                    color = Color.White
                )
            } else {
                // Receives a one-element list holding the current id with initialIndex 0. Moving
                // to another video changes the list that is passed, rather than seeking inside a
                // playlist.
                YouTubePlayerView(
                    videoIds = listOf(cleanVideoIds[currentIndex]),
                    initialIndex = 0,
                    controller = controller,
                    modifier = Modifier.fillMaxSize(),
                    onReady = {
                        isReady = true
                    },
                    onError = {
                        errorMessage = "Couldn't play this video"
                    }
                )
                // The spinner shows only while loading. It hides once the player reports ready or
                // an error message has been set.
                if (!isReady && errorMessage == null) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White
                    )
                }
                errorMessage?.let { message ->
                    Text(
                        text = message,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        color = Color.White
                    )
                }
                // The navigation arrows exist only in landscape, because in portrait the up-next
                // list is used to switch videos.
                if (isLandscape) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 14.dp)
                            .size(52.dp)
                            .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                            .clickable { goToPreviousVideo(cleanVideoIds, currentIndex, { isReady = it }, { errorMessage = it }, { currentIndex = it }) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "‹",
                            color = Color.White,
                            fontSize = 42.sp,
                            fontWeight = FontWeight.Light
                        )
                    }
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 14.dp)
                            .size(52.dp)
                            .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                            .clickable { goToNextVideo(cleanVideoIds, currentIndex, { isReady = it }, { errorMessage = it }, { currentIndex = it }) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "›",
                            color = Color.White,
                            fontSize = 42.sp,
                            fontWeight = FontWeight.Light
                        )
                    }
                }
            }
            // Declared after the player content, so within the Box it is drawn on top of the video
            // and the arrows.
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
                    .size(40.dp)
                    .background(Color.Black.copy(alpha = 0.45f), CircleShape)
            ) {
                PlayerBackIcon()
            }
        }

        // The non-empty check makes cleanVideos[currentIndex] safe, since currentIndex is clamped
        // into the filtered range.
        if (!isLandscape && cleanVideos.isNotEmpty()) {
            ActiveVideoInfo(video = cleanVideos[currentIndex])
        }

        if (!isLandscape) {
            if (upNextEntries.isNotEmpty()) {
                // weight(1f) gives the list the height left under the player and the details
                // block.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(32.dp)
                ) {
                    item {
                        PlayerUpNextHeader()
                    }
                    // Items are keyed by their position in cleanVideos and their youtubeUrl, so a
                    // URL listed twice still gets two keys.
                    items(
                        count = upNextEntries.size,
                        key = { index ->
                            val (position, video) = upNextEntries[index]
                            "$position:${video.youtubeUrl}"
                        }
                    ) { index ->
                        val (position, video) = upNextEntries[index]
                        // onClick passes position, the index into cleanVideos, not the LazyColumn
                        // row index, which skips the current video.
                        UpNextItem(
                            video = video,
                            isFavorite = video.youtubeUrl in favoriteIds,
                            onToggleFavorite = { toggleFavorite(video) },
                            onClick = {
                                selectVideo(
                                    currentIndex = currentIndex,
                                    onIsReadyChange = { isReady = it },
                                    onErrorChange = { errorMessage = it },
                                    onIndexChange = { currentIndex = it },
                                    index = position
                                )
                            }
                        )
                    }
                }
            } else {
                // Takes the same leftover space when there is nothing to list, for example when
                // only one video is playable.
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .navigationBarsPadding()
                )
            }
        }
    }
}

/**
 * Shows the source icon and name, the title, and a relative publish time for the video now
 * playing. A blank source name falls back to "WiWi" for both the icon and the label.
 */
@Composable
private fun ActiveVideoInfo(
    video: ApiVideo,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SourceIcon(
                url = video.source.iconUrl,
                sourceName = video.source.name.ifBlank { "WiWi" },
                size = 16.dp
            )
            Text(
                text = video.source.name.ifBlank { "WiWi" },
                modifier = Modifier.padding(start = 5.dp),
                color = WiWiMobileColors.Blue,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 15.sp
                )
            )
        }
        Text(
            text = video.title,
            modifier = Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 16.8.sp,
                lineHeight = 24.sp
            )
        )
        // Prefers the YouTube publish date over the article date. The time line is left out
        // entirely when the formatter returns blank text.
        val timestamp = video.youtubePublishDate ?: video.articlePublishDate
        val timeText = RelativeTimeFormatter.format(timestamp, Locale.getDefault().language)
        if (timeText.isNotBlank()) {
            Text(
                text = timeText,
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Does nothing when the index is unchanged. Otherwise it clears the ready flag and any error
 * before changing the index, so the new video starts with a spinner and without the previous
 * video's message.
 */
private fun selectVideo(
    currentIndex: Int,
    onIsReadyChange: (Boolean) -> Unit,
    onErrorChange: (String?) -> Unit,
    onIndexChange: (Int) -> Unit,
    index: Int
) {
    if (index == currentIndex) return
    onIsReadyChange(false)
    onErrorChange(null)
    onIndexChange(index)
}

/**
 * Wraps past the end: with three ids, index 2 goes to 0, and index 0 goes to 1. With one id the
 * result equals the current index, so selectVideo returns without changing anything.
 */
private fun goToNextVideo(
    cleanVideoIds: List<String>,
    currentIndex: Int,
    onIsReadyChange: (Boolean) -> Unit,
    onErrorChange: (String?) -> Unit,
    onIndexChange: (Int) -> Unit
) {
    if (cleanVideoIds.isEmpty()) return
    val nextIndex = if (currentIndex >= cleanVideoIds.lastIndex) 0 else currentIndex + 1
    selectVideo(currentIndex, onIsReadyChange, onErrorChange, onIndexChange, nextIndex)
}

/**
 * Wraps before the start: with three ids, index 0 goes to lastIndex 2, and index 2 goes to 1.
 */
private fun goToPreviousVideo(
    cleanVideoIds: List<String>,
    currentIndex: Int,
    onIsReadyChange: (Boolean) -> Unit,
    onErrorChange: (String?) -> Unit,
    onIndexChange: (Int) -> Unit
) {
    if (cleanVideoIds.isEmpty()) return
    val previousIndex = if (currentIndex <= 0) cleanVideoIds.lastIndex else currentIndex - 1
    selectVideo(currentIndex, onIsReadyChange, onErrorChange, onIndexChange, previousIndex)
}

@Composable
private fun PlayerBackIcon() {
    // The semantics modifier gives the drawn arrow an accessible label, since the IconButton
    // around it has none.
    BackArrowIcon(modifier = Modifier.semantics { contentDescription = "Back" }, color = Color.White)
}

@Composable
private fun PlayerUpNextHeader() {
    // Heads the portrait up-next list as its first LazyColumn item.
    Text(
        text = "Up next",
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * An up-next entry is drawn like a home video row: thumbnail, title, time and heart.
 */
@Composable
private fun UpNextItem(
    video: ApiVideo,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onClick: () -> Unit
) {
    // The onClick here is the selectVideo call made by PlayerScreen, so tapping a row only
    // switches the playing video.
    ChannelVideoRow(video = video, isFavorite = isFavorite, onFavoriteClick = onToggleFavorite, onClick = onClick)
}
