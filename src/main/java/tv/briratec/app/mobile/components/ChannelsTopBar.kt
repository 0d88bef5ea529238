/*
 * Draws a fixed-height top bar holding a horizontally scrolling row of channel tab titles, with a
 * logo overlay pinned to the left and a settings button pinned to the right. The row's content
 * padding matches the widths of the two overlay boxes, so the first and last tabs can scroll clear
 * of them, and the overlays' gradients fade tabs that pass beneath. A launched effect keyed on the
 * selected index and the tab count scrolls the row so the selected tab sits centred.
 * ChannelTabItem draws each tab, colouring and scaling it by selection, and a click reports its
 * index through onTabSelected.
 */
package tv.briratec.app.mobile.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.briratec.app.mobile.R

/**
 * Serves both as the LazyRow start padding and as the logo overlay width, so the two must stay
 * equal for the first tab to start just right of the logo.
 */
private val LogoAreaWidth = 76.dp
/**
 * Serves both as the LazyRow end padding and as the settings overlay width, so the last tab can
 * scroll fully clear of the button.
 */
private val HamburgerAreaWidth = 56.dp
private val TopBarHeight = 42.dp
private val ChannelTabFontSize = 16.8.sp
private val settingsButtonIcon = ComposableSingletonsChannelsTopBar.hamburgerIcon

@Composable
fun ChannelsTopBar(
    tabTitles: List<String>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
    onSettingsClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val background = MaterialTheme.colorScheme.background
    val tabListState = rememberLazyListState()

    // Keep the selected tab in view and centre it within the viewport
    LaunchedEffect(selectedIndex, tabTitles.size) {
        if (tabTitles.isEmpty()) return@LaunchedEffect

        // Clamps stale or out-of-range indexes: with 5 tabs, a selectedIndex of 7 targets index 4
        // and -1 targets index 0.
        val targetIndex = selectedIndex.coerceIn(0, tabTitles.lastIndex)
        val isTargetVisible = tabListState.layoutInfo.visibleItemsInfo.any { item ->
            item.index == targetIndex
        }

        // An instant jump first brings the item into layout, so its offset and size can be read
        // for centring below.
        if (!isTargetVisible) {
            tabListState.scrollToItem(targetIndex)
        }

        // Layout info is read again because the jump above may have changed which items are
        // visible.
        val targetItem = tabListState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
            item.index == targetIndex
        }
        if (targetItem != null) {
            val layoutInfo = tabListState.layoutInfo
            // Example: a viewport from 0 to 400 has its centre at 200, and an item at offset 300
            // with size 60 has its centre at 330, so the row scrolls forward by 130.
            val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
            val itemCenter = targetItem.offset + targetItem.size / 2
            tabListState.animateScrollBy((itemCenter - viewportCenter).toFloat())
        } else {
            // Fallback for when the item still has no layout after the jump.
            tabListState.animateScrollToItem(targetIndex)
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(TopBarHeight)
            .background(background)
    ) {
        // Declared first, so the two overlay boxes that follow are drawn on top of it.
        LazyRow(
            modifier = Modifier.fillMaxSize(),
            state = tabListState,
            contentPadding = PaddingValues(
                start = LogoAreaWidth,
                end = HamburgerAreaWidth
            ),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            itemsIndexed(tabTitles) { index, title ->
                ChannelTabItem(
                    title = title,
                    selected = index == selectedIndex,
                    onClick = { onTabSelected(index) }
                )
            }
        }

        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(LogoAreaWidth)
                .background(
                    Brush.horizontalGradient(
                        0f to background,
                        0.7f to background,
                        1f to background.copy(alpha = 0f)
                    )
                ),
            contentAlignment = Alignment.CenterStart
        ) {
            Image(
                painter = painterResource(R.drawable.wiwi_logo),
                contentDescription = "WiWi",
                modifier = Modifier
                    .padding(start = 14.dp)
                    .height(48.dp),
                contentScale = ContentScale.Fit
            )
        }

        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(HamburgerAreaWidth)
                .background(
                    Brush.horizontalGradient(
                        0f to background.copy(alpha = 0f),
                        0.3f to background,
                        1f to background
                    )
                ),
            contentAlignment = Alignment.CenterEnd
        ) {
            IconButton(onClick = onSettingsClick) {
                settingsButtonIcon()
            }
        }
    }
}

@Composable
private fun ChannelTabItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The selected tab uses the primary colour, and all others use onSurfaceVariant dimmed to 55%
    // alpha.
    val contentColor = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f)
    }
    // Animates between 1 and 1.12 whenever the tab's selection changes.
    val tabScale by animateFloatAsState(
        targetValue = if (selected) 1.12f else 1f,
        label = "ChannelTabScale"
    )
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .clickable(onClick = onClick)
            .graphicsLayer {
                scaleX = tabScale
                scaleY = tabScale
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = contentColor,
            fontSize = ChannelTabFontSize,
            fontWeight = FontWeight.Normal,
            letterSpacing = (-0.4).sp,
            style = LocalTextStyle.current.copy(
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}
