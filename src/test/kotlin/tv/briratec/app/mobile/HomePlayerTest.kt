/*
 * Drives the home tabs, favorites and video player through MainActivity with Robolectric and
 * Compose UI tests, plus two tests that compose PlayerScreen and YouTubePlayerView on their own.
 * The player plays in a WebView, and PlayerWebViewShadow exposes that WebView's loaded HTML and
 * JavaScript bridge. Because the shadow keeps it in static state, forgetPlayer clears it before
 * each test so that no earlier WebView is read. The card helpers find a card by its title: they
 * scroll the vertical list to it, then click it, click its nearest heart, or compare its position
 * with the list to tell the playing video from the up-next ones.
 */
package tv.briratec.app.mobile

import android.view.View
import android.view.WindowInsets
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import tv.briratec.app.app
import tv.briratec.app.awaitGone
import tv.briratec.app.awaitText
import tv.briratec.app.click
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.launchHome
import tv.briratec.app.openSettingsFromHome
import tv.briratec.app.mobile.player.YouTubePlayerController
import tv.briratec.app.mobile.player.YouTubePlayerView
import tv.briratec.app.mobile.screens.PlayerScreen
import tv.briratec.app.util.RelativeTimeFormatter

/** Robolectric's WebView shadow, remembering the last WebView that got a JavaScript bridge (the player's). */
@Implements(WebView::class)
class PlayerWebViewShadow : ShadowWebView() {
    @Implementation
    override fun addJavascriptInterface(obj: Any?, name: String?) {
        // The base call runs first, so the bridge is already registered when the shadow is
        // published.
        super.addJavascriptInterface(obj, name)
        // Whichever WebView registered a bridge most recently wins; earlier ones are no longer
        // reachable.
        last = this
    }

    companion object {
        @Volatile var last: PlayerWebViewShadow? = null
    }
}

/** Jobs 3, 4 and 10: home tabs, favorites, the player and Clear Favorites, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerWebViewShadow::class])
class HomePlayerTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun forgetPlayer() {
        PlayerWebViewShadow.last = null
    }

    /**
     * Fails with a NullPointerException until some WebView has registered a bridge, so call it
     * only once the player is on screen; it returns the HTML of the latest loadDataWithBaseURL
     * call.
     */
    private fun loadedPage(): String = PlayerWebViewShadow.last!!.lastLoadDataWithBaseURL.data

    /** Calls the player page's bridge the way its JavaScript does: only @JavascriptInterface methods. */
    private fun callBridge(method: String, vararg args: Any) {
        // The bridge is looked up under the same name the player page's JavaScript uses.
        val bridge = PlayerWebViewShadow.last!!.getJavascriptInterface("WiWiPlayer")
        // single throws when no annotated method or more than one has this name, so a lost
        // annotation or an overload fails the test; isAccessible lets reflection invoke a bridge
        // class that is not public.
        bridge.javaClass.methods.single { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) }
            .apply { isAccessible = true }.invoke(bridge, *args)
    }

    /**
     * boundsInRoot puts every node in the same coordinates, so tops from different nodes compare
     * directly; the lookup fails if the text matches more than one node.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    // The test window is 1024x768 px, where a video card is about 600 px tall: lists are scrolled to
    // the card first, and cards are tapped near their top (the thumbnail).
    private val list get() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * The list is the node with a vertical scroll range; scrolling fails if no item carries the
     * title.
     */
    private fun scrollTo(title: String) = list.performScrollToNode(hasText(title))

    /** True when [title] shows above the up-next list, as the playing video. */
    private fun playing(title: String) = top(title) < list.fetchSemanticsNode().boundsInRoot.top

    private fun tap(title: String) {
        scrollTo(title)
        // The offset is relative to the title node's own bounds: its horizontal centre, 20 px down
        // from its top.
        compose.onNodeWithText(title).performTouchInput { click(Offset(centerX, 20f)) }
        // Waiting lets the tap's recomposition and navigation finish before the next lookup.
        compose.waitForIdle()
    }

    /** Taps the heart on [title]'s card (it sits at the card's top end). */
    private fun heartOf(title: String) {
        scrollTo(title)
        // The substring match covers both the add and the remove label, so the helper toggles a
        // heart in either state.
        val hearts = compose.onAllNodes(hasContentDescription("favorites", substring = true))
        val cardTop = top(title)
        // Picks the heart whose top is closest to the title's top; for example, hearts at tops 100
        // and 700 with the title at 130 give the first heart.
        hearts[hearts.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.top - cardTop) }.index].performClick()
        compose.waitForIdle()
    }

    @Test
    fun homeShowsTheRegionsTabsInOrderAndSwitchesByTapAndSwipe() {
        compose.launchHome()
        val tabs = listOf("Macedonia", "World", "Sport", "Technology", "Podcasts", "Favorites")
        val lefts = tabs.map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.left }
        assertEquals(lefts.sorted(), lefts)
        compose.onNodeWithText("Music").assertDoesNotExist()
        compose.awaitText("Skopje opens new riverside cycling path")
        compose.onNodeWithText("Skopje opens new riverside cycling path")
            .assert(hasText(RelativeTimeFormatter.format("2026-12-15T07:45:00Z", "en")))

        compose.click("World")
        compose.awaitText("Global markets close the week mixed")
        compose.onNodeWithText("Global markets close the week mixed")
            .assert(hasText(RelativeTimeFormatter.format("2026-12-15T18:00:00Z", "en")))
        compose.onNodeWithText("Skopje opens new riverside cycling path").assertDoesNotExist()

        // The pager is the node with a horizontal scroll range that holds the World card; swiping
        // it left must move to Sport.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and
            hasAnyDescendant(hasText("Global markets close the week mixed"))).performTouchInput { swipeLeft() }
        compose.awaitText("Handball highlights: Skopje Eagles vs Bitola Lynx")
        // Waiting for World to vanish proves the page changed and did not just add Sport beside
        // it.
        compose.awaitGone("Global markets close the week mixed")
    }

    @Test
    fun heartAddsNewestFirstAndRemovesFavorites() {
        compose.launchHome()
        compose.click("Favorites")
        // Favorites must start empty; each test relies on cleared app storage.
        compose.awaitText("No favorites yet")
        compose.click("Macedonia")
        compose.awaitText("Skopje opens new riverside cycling path")
        heartOf("Skopje opens new riverside cycling path")
        heartOf("City council approves winter heating plan")
        // Both hearts now carry the remove label, so both videos were added.
        compose.onAllNodes(hasContentDescription("Remove from favorites")).assertCountEquals(2)

        compose.click("Favorites")
        // Newest first: the plan was hearted second and must sit above the cycling path.
        assertTrue(top("City council approves winter heating plan") < top("Skopje opens new riverside cycling path"))
        heartOf("City council approves winter heating plan")
        // Removing a favorite inside the Favorites tab drops its card at once; removing the last
        // one shows the empty text.
        compose.awaitGone("City council approves winter heating plan")
        compose.onNodeWithText("Skopje opens new riverside cycling path").assertExists()
        heartOf("Skopje opens new riverside cycling path")
        compose.awaitText("No favorites yet")
    }

    @Test
    fun playerOpensAtTheTappedVideoSwitchesByUpNextAndTogglesFavorites() {
        compose.launchHome()
        compose.awaitText("Skopje opens new riverside cycling path")
        // Tapping a card opens the player on that video and replaces the tab bar, so Macedonia
        // must disappear.
        tap("Lake water quality report released in Ohrid")
        compose.awaitText("Up next")
        compose.awaitGone("Macedonia")
        compose.onNodeWithText("Ohrid Herald").assertExists()
        assertTrue(playing("Lake water quality report released in Ohrid"))
        // The WebView page is built for the tapped video's id.
        assertTrue(loadedPage().contains("videoId: 'YYzmidtdq4f'"))
        // Each scroll fails if its title is missing, so this asserts that both other videos are
        // listed under Up next.
        listOf("Regional rail timetable changes explained", "City council approves winter heating plan").forEach(::scrollTo)

        // The page's error callback, driven through the bridge, must put the error text on screen.
        callBridge("onError", "150")
        compose.awaitText("Couldn't play this video")

        // Tapping an up-next card switches the playing video, clears the error and reloads the
        // page with the new id.
        tap("Skopje opens new riverside cycling path")
        compose.awaitText("Vardar Daily")
        compose.onNodeWithText("Couldn't play this video").assertDoesNotExist()
        assertTrue(playing("Skopje opens new riverside cycling path"))
        assertTrue(loadedPage().contains("videoId: 's75VPVoyGNi'"))

        // A heart toggled in the player is saved: after Back, Favorites lists that video and not
        // the one that was playing.
        heartOf("Lake water quality report released in Ohrid")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitText("Macedonia")
        compose.click("Favorites")
        compose.awaitText("Lake water quality report released in Ohrid")
        compose.onNodeWithText("Skopje opens new riverside cycling path").assertDoesNotExist()
    }

    @Test
    fun playerInLandscapeWrapsAroundWithPreviousAndNext() {
        // The qualifier must be set before launch so the activity starts in landscape.
        RuntimeEnvironment.setQualifiers("+land")
        // launchHome returns the activity, whose window insets controller barsShown reads by
        // reflection.
        val activity = compose.launchHome()
        // The bars the window asks to show: the player hides them in landscape.
        fun barsShown() = ReflectionHelpers.callInstanceMethod<Int>(activity.window.insetsController, "getRequestedVisibleTypes")
            .let { it and WindowInsets.Type.systemBars() == WindowInsets.Type.systemBars() }
        compose.awaitText("Skopje opens new riverside cycling path")
        tap("Skopje opens new riverside cycling path")
        // In landscape the player shows the ‹ and › buttons instead of the up-next list.
        compose.awaitText("‹")
        compose.onNodeWithText("Up next").assertDoesNotExist()
        compose.click("‹")
        // ‹ loads a different video, and › must come back to the tapped video's id.
        assertTrue(loadedPage().contains("videoId: 'egwfhs6rx94'"))
        compose.click("›")
        assertTrue(loadedPage().contains("videoId: 's75VPVoyGNi'"))
        // The system bars stay hidden while the landscape player is open and must come back after
        // Back.
        assertFalse(barsShown())
        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitText("Macedonia")
        assertTrue(barsShown())
    }

    @Test
    fun playerListsAVideoListedTwiceTwiceUnderUpNext() {
        // Index 0 plays, which leaves the repeated id twice among the up-next entries, and both
        // must render.
        val videos = listOf("s75VPVoyGNi", "tEuCABDl6mb", "tEuCABDl6mb")
            .map { ApiVideo(youtubeUrl = "https://www.youtube.com/watch?v=$it", title = "Video $it") }
        compose.setContent {
            // PlayerScreen is composed without the activity, so its context, view and
            // configuration locals are taken from the test application.
            CompositionLocalProvider(LocalContext provides app, LocalView provides View(app), LocalConfiguration provides app.resources.configuration) {
                PlayerScreen(videos, 0, onBack = {}, modifier = Modifier.width(240.dp))
            }
        }
        compose.awaitText("Up next")
        compose.onAllNodes(hasText("Video tEuCABDl6mb")).assertCountEquals(2)
    }

    @Test
    fun clearFavoritesFromSettingsEmptiesHomesFavoritesTab() {
        compose.launchHome()
        compose.awaitText("Skopje opens new riverside cycling path")
        heartOf("Skopje opens new riverside cycling path")
        compose.openSettingsFromHome()
        compose.click("Clear Favorites")
        // The confirmation states the count of favorites about to be removed, one here.
        compose.awaitText("Remove all 1 favorites from this device? This can't be undone.")
        compose.click("Clear")
        compose.awaitText("No favorites yet")
        // Two Backs lead through Settings to home, whose Favorites tab must reflect the clear
        // without a relaunch.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitText("Settings")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitGone("Settings")
        compose.click("Favorites")
        compose.awaitText("No favorites yet")
        compose.onNodeWithText("Skopje opens new riverside cycling path").assertDoesNotExist()
    }

    @Test
    fun playerViewLoadsTheIdsIframePageAndReportsReadyAndErrorsFromItsBridge() {
        // ids is Compose state, so assigning it later recomposes the view and must reload the
        // page.
        var ids by mutableStateOf(listOf("s75VPVoyGNi"))
        val events = mutableListOf<String>()
        compose.setContent {
            CompositionLocalProvider(LocalContext provides app) {
                YouTubePlayerView(ids, 0, remember { YouTubePlayerController() }, onReady = { events += "ready" }, onError = { events += "error" })
            }
        }
        compose.waitForIdle()
        val page = PlayerWebViewShadow.last!!.lastLoadDataWithBaseURL
        // The page is loaded with YouTube as its base URL.
        assertEquals("https://www.youtube.com", page.baseUrl)
        // The HTML must embed the requested id and load the iframe API script.
        assertTrue(page.data.contains("videoId: 's75VPVoyGNi'") && page.data.contains("youtube.com/iframe_api"))
        callBridge("onReady")
        callBridge("onError", "150")
        // Bridge calls must reach the callbacks in the order they were made.
        assertEquals(listOf("ready", "error"), events)
        ids = listOf("tEuCABDl6mb")
        compose.waitForIdle()
        assertTrue(loadedPage().contains("videoId: 'tEuCABDl6mb'"))
    }
}
