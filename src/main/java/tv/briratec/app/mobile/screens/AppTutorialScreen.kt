/*
 * Shows a swipeable onboarding sequence of slides, each with a title, a description and a glyph
 * drawn on a Canvas, and calls onFinished when the user skips or completes it. AppTutorialScreen
 * owns the pager state, and its current page drives the indicator dots, whether Back is shown and
 * whether the primary button reads Next or Get Started. TutorialSlideBody lays out one slide.
 * TutorialIcon draws that slide's glyph in the colours chosen by accentFor. TutorialDot renders
 * one animated page indicator.
 */
package tv.briratec.app.mobile.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import tv.briratec.app.mobile.ui.theme.WiWiMobileColors

/**
 * Content of one tutorial page; icon selects both the accent colours and the glyph drawn for the
 * page.
 */
private data class TutorialSlide(
    val title: String,
    val description: String,
    val icon: TutorialIconKind
)

/**
 * Each value needs a branch in accentFor, whose when is used as a return value and so must be
 * exhaustive; TutorialIcon also draws a separate glyph per value.
 */
private enum class TutorialIconKind {
    Welcome,
    Channels,
    Favorites,
    Swipe
}

/**
 * List order is page order: the pager's page count, the number of dots and which page counts as
 * last all come from this list, so adding an entry here adds a page with no other change.
 */
private val TutorialSlides = listOf(
    TutorialSlide(
        title = "Welcome to WiWi",
        description = "Your favourite live channels, all in one place -- no subscriptions, no clutter.",
        icon = TutorialIconKind.Welcome
    ),
    TutorialSlide(
        title = "Live channels, sorted for you",
        description = "Browse channels organised into categories, picked for your country.",
        icon = TutorialIconKind.Channels
    ),
    TutorialSlide(
        title = "Save your favourites",
        description = "Tap the heart on any video to save it to My Favorites, and find it again in seconds.",
        icon = TutorialIconKind.Favorites
    ),
    TutorialSlide(
        title = "Navigate with ease",
        description = "Swipe between channels, and tap any video to start watching. This guide is always in Settings.",
        icon = TutorialIconKind.Swipe
    )
)

/**
 * The opt-in covers the pager APIs, which this Compose foundation marks as experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AppTutorialScreen(onFinished: () -> Unit) {
    // pageCount is a lambda read by the pager, so it yields 4 for the four slides above.
    val pagerState = rememberPagerState(pageCount = { TutorialSlides.size })
    val scope = rememberCoroutineScope()
    val lastIndex = TutorialSlides.lastIndex
    // Derived from pager state during composition, so a page change recomposes the button label
    // and the button's click behaviour together.
    val isLastSlide = pagerState.currentPage == lastIndex

    // Enabled only past the first page, so on page 0 this handler does not consume back, and the
    // press goes to whichever handler lies beneath. For example, back on page 2 animates to page
    // 1.
    BackHandler(enabled = pagerState.currentPage > 0) {
        // animateScrollToPage suspends, so it runs in a scope tied to this composition, and that
        // scope is cancelled if the screen leaves composition mid-animation.
        scope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // navigationBarsPadding keeps the bottom buttons clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(start = 28.dp, top = 20.dp, end = 28.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Skip finishes from any page through the same callback as Get Started, so the
                // caller cannot tell the two apart.
                TextButton(onClick = onFinished) {
                    Text(
                        text = "Skip",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // This spacer and the 0.45f one below share the leftover height in a 35:45 ratio,
            // which places the pager and dots above centre. With 400dp spare, 175dp goes above and
            // 225dp below.
            Spacer(Modifier.weight(0.35f))

            // Each page index maps straight to TutorialSlides, and the page count comes from the
            // same list, so the index stays in range.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth()
            ) { page ->
                TutorialSlideBody(slide = TutorialSlides[page])
            }

            Spacer(Modifier.height(26.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // One dot per slide; exactly one is active, the one matching the pager's current
                // page.
                TutorialSlides.indices.forEach { index ->
                    TutorialDot(active = index == pagerState.currentPage)
                }
            }

            Spacer(Modifier.weight(0.45f))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back appears only after the first page. Both buttons carry weight 1f, so they
                // split the row equally, and on page 0 Next takes the full width.
                if (pagerState.currentPage > 0) {
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                pagerState.animateScrollToPage(pagerState.currentPage - 1)
                            }
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Back")
                    }
                    // The gap is added only alongside Back, so Next is not offset when it stands
                    // alone.
                    Spacer(Modifier.width(16.dp))
                }

                Button(
                    onClick = {
                        if (isLastSlide) {
                            onFinished()
                        } else {
                            scope.launch {
                                // This branch runs only when the current page is below lastIndex,
                                // so currentPage + 1 stays within the page count.
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    Text(if (isLastSlide) "Get Started" else "Next")
                }
            }
        }
    }
}

/**
 * Stacks the icon, title and description, centred horizontally, for one page of the pager.
 */
@Composable
private fun TutorialSlideBody(slide: TutorialSlide) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TutorialIcon(slide.icon)

        Spacer(Modifier.height(32.dp))

        Text(
            text = slide.title,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 24.sp,
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Center,
            lineHeight = 30.sp
        )

        Spacer(Modifier.height(14.dp))

        // Caps the description width at 420dp so lines stay short on wide screens while the title
        // may span the full width.
        Text(
            text = slide.description,
            modifier = Modifier.widthIn(max = 420.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )
    }
}

/**
 * The inactive dot is 8dp wide and 8dp tall with a 4dp corner radius, so it renders as a circle.
 * The active dot animates to 22dp wide, forming a pill, and fades to the primary colour. The 5dp
 * horizontal padding leaves 10dp between neighbouring dots.
 */
@Composable
private fun TutorialDot(active: Boolean) {
    val width by animateDpAsState(
        targetValue = if (active) 22.dp else 8.dp,
        label = "TutorialDotWidth"
    )
    val color by animateColorAsState(
        targetValue = if (active) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        },
        label = "TutorialDotColor"
    )
    Box(
        modifier = Modifier
            .padding(horizontal = 5.dp)
            .height(8.dp)
            .width(width)
            .background(color, RoundedCornerShape(4.dp))
    )
}

/**
 * Pair of colours blended into gradients for a slide's badge, ring and glyph.
 */
private data class TutorialAccent(val primary: Color, val secondary: Color)

private fun accentFor(kind: TutorialIconKind): TutorialAccent {
    return when (kind) {
        TutorialIconKind.Welcome -> TutorialAccent(
            primary = WiWiMobileColors.Blue,
            secondary = Color(0xFF8FE3FF)
        )
        TutorialIconKind.Channels -> TutorialAccent(
            primary = Color(0xFF9B87F5),
            secondary = Color(0xFF5E8CED)
        )
        TutorialIconKind.Favorites -> TutorialAccent(
            primary = Color(0xFFFF6FA0),
            secondary = Color(0xFFFFA36C)
        )
        TutorialIconKind.Swipe -> TutorialAccent(
            primary = Color(0xFF34D399),
            secondary = Color(0xFF22C1D6)
        )
    }
}

@Composable
private fun TutorialIcon(kind: TutorialIconKind) {
    val accent = accentFor(kind)
    // Translucent fill for the badge, fading from 30% to 16% alpha across the gradient.
    val badgeBrush = Brush.linearGradient(
        listOf(
            accent.primary.copy(alpha = 0.30f),
            accent.secondary.copy(alpha = 0.16f)
        )
    )
    // Full-opacity gradient for the 1.5dp ring around the badge.
    val ringBrush = Brush.linearGradient(listOf(accent.primary, accent.secondary))

    Box(
        modifier = Modifier
            .size(120.dp)
            .background(badgeBrush, CircleShape)
            .border(1.5.dp, ringBrush, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The 56dp drawing area sits centred inside the 120dp badge. All geometry below is a
        // fraction of size, so the glyphs scale if the Canvas size changes.
        Canvas(modifier = Modifier.size(56.dp)) {
            // Base stroke in pixels; each branch below scales it, for example by 0.65 for the
            // outer circle or 0.75 for outlines.
            val strokeWidth = 4.dp.toPx()
            val glyph = Brush.linearGradient(listOf(accent.primary, accent.secondary))
            val cx = size.width / 2f
            val cy = size.height / 2f

            when (kind) {
                // Outlined circle with a filled right-pointing triangle. The triangle spans 34% of
                // the width and 40% of the height and is nudged right by 4% of the width to
                // balance it optically. At 56dp, that is about 19dp by 22.4dp, shifted 2.24dp.
                TutorialIconKind.Welcome -> {
                    drawCircle(brush = glyph, radius = size.minDimension / 2f, style = Stroke(width = strokeWidth * 0.65f))
                    val triW = size.width * 0.34f
                    val triH = size.height * 0.40f
                    val triCx = cx + size.width * 0.04f
                    val path = Path().apply {
                        moveTo(triCx - triW / 2f, cy - triH / 2f)
                        lineTo(triCx - triW / 2f, cy + triH / 2f)
                        lineTo(triCx + triW / 2f, cy)
                        close()
                    }
                    drawPath(path = path, brush = glyph)
                }
                // Outlined 2x2 grid of rounded squares. Two cells plus one gap span 92% of the
                // width, and starting one cell plus half a gap left of centre centres the grid. At
                // 56dp, the cell is 21.28dp, the gap 8.96dp and startX 2.24dp.
                TutorialIconKind.Channels -> {
                    val cell = size.width * 0.38f
                    val gap = size.width * 0.16f
                    val startX = cx - cell - gap / 2f
                    val startY = cy - cell - gap / 2f
                    val corner = CornerRadius(cell * 0.24f)
                    for (row in 0..1) {
                        for (col in 0..1) {
                            drawRoundRect(
                                brush = glyph,
                                topLeft = Offset(startX + col * (cell + gap), startY + row * (cell + gap)),
                                size = Size(cell, cell),
                                cornerRadius = corner,
                                style = Stroke(width = strokeWidth * 0.75f)
                            )
                        }
                    }
                }
                // Outlined rectangle whose bottom edge rises to a V at the centre, with the notch
                // 30% of the height deep. At 56dp, that is 25.76dp wide, 39.2dp tall, with an
                // 11.76dp notch. Round joins soften the corners of the point.
                TutorialIconKind.Favorites -> {
                    val w = size.width * 0.46f
                    val h = size.height * 0.70f
                    val left = cx - w / 2f
                    val top = cy - h / 2f
                    val notch = h * 0.30f
                    val path = Path().apply {
                        moveTo(left, top)
                        lineTo(left + w, top)
                        lineTo(left + w, top + h)
                        lineTo(left + w / 2f, top + h - notch)
                        lineTo(left, top + h)
                        close()
                    }
                    drawPath(path = path, brush = glyph, style = Stroke(width = strokeWidth * 0.75f, join = StrokeJoin.Round))
                }
                // Double-headed horizontal arrow whose shaft runs from 16% to 84% of the width
                // along the vertical centre.
                TutorialIconKind.Swipe -> {
                    val left = size.width * 0.16f
                    val right = size.width * 0.84f
                    drawLine(brush = glyph, start = Offset(left, cy), end = Offset(right, cy), strokeWidth = strokeWidth, cap = StrokeCap.Round)
                    // Arrow heads on both ends
                    listOf(false, true).forEach { isRight ->
                        val tip = if (isRight) right else left
                        // Each barb starts 22% of the width inward from its tip and spans 30% to
                        // 70% of the height. At 56dp, the right head's barbs start at 34.72dp and
                        // meet the tip at 47.04dp.
                        val barbX = size.width * (if (isRight) 0.62f else 0.38f)
                        drawLine(brush = glyph, start = Offset(barbX, size.height * 0.30f), end = Offset(tip, cy), strokeWidth = strokeWidth, cap = StrokeCap.Round)
                        drawLine(brush = glyph, start = Offset(tip, cy), end = Offset(barbX, size.height * 0.70f), strokeWidth = strokeWidth, cap = StrokeCap.Round)
                    }
                }
            }
        }
    }
}
