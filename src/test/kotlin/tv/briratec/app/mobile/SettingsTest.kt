/*
 * Opens Settings from home and checks each row: the guest header, the region and language pickers,
 * the channel and podcast toggles saved in preferences, the legal pages and About. Each test
 * starts signed out of FirebaseAuth so the header shows the guest state. back() presses the top
 * bar's Back and waits, so two calls return from a sub-screen to home.
 */
package tv.briratec.app.mobile

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.briratec.app.TestCatalog
import tv.briratec.app.app
import tv.briratec.app.awaitGone
import tv.briratec.app.awaitText
import tv.briratec.app.click
import tv.briratec.app.data.repository.ChannelPreferences
import tv.briratec.app.data.repository.PodcastPreferences
import tv.briratec.app.launchHome
import tv.briratec.app.openSettingsFromHome
import tv.briratec.app.util.WiWiLegalContent

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun signedOut() = FirebaseAuth.getInstance().signOut()

    private fun openSettings(row: String? = null) {
        compose.launchHome()
        compose.openSettingsFromHome()
        // Without a row, the test stays on the Settings list itself.
        row?.let { compose.click(it) }
    }

    private fun back() {
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForIdle()
    }

    private fun checked(vararg texts: String) =
        compose.onNode(texts.fold(hasText("✓")) { m, t -> m and hasText(t) })

    @Test
    fun settingsShowsGuestAndEveryRowAndBackGoesHome() {
        openSettings()
        compose.onNodeWithText("Not signed in with Google").assertExists()
        listOf(
            "Region", "Language", "My Channels", "My Podcasts", "Clear Favorites",
            "Privacy Policy", "Terms of Service", "About WiWi", "Sign In",
        ).forEach { compose.onNodeWithText(it).assertExists() }
        back()
        // Guest disappearing shows that Settings has closed.
        compose.awaitGone("Guest")
        compose.onNodeWithText("Macedonia").assertExists()
    }

    @Test
    fun regionShowsCurrentCountryAndPickingCanadaReloadsHome() {
        openSettings("Region")
        compose.awaitText("Canada")
        compose.onNodeWithContentDescription("Back").assertExists()
        // The current region is checked under its native name.
        checked("Македонија").assertExists()
        compose.click("Canada")
        checked("Canada").assertExists()
        back()
        back()
        compose.awaitText("Ice storm cleanup continues across the valley")
        // After the region change, home shows a Canada tab in place of Macedonia.
        compose.onNodeWithText("Canada").assertExists()
        compose.onNodeWithText("Macedonia").assertDoesNotExist()
    }

    @Test
    fun languageOffersEnglishAndMacedonianAndKeepsTheChoice() {
        openSettings("Language")
        compose.awaitText("Македонски")
        checked("English").assertExists()
        // The Macedonian language row also shows a country name.
        compose.onNode(hasText("Македонски") and hasText("Македонија")).assertExists()
        compose.click("Македонски")
        back()
        compose.click("Language")
        compose.awaitText("Македонски")
        // The choice survives leaving and reopening the picker, and English is no longer checked.
        checked("Македонски", "Македонија").assertExists()
        checked("English").assertDoesNotExist()
    }

    @Test
    fun myChannelsToggleIsStoredAndHidesThenRestoresTheTab() {
        openSettings("My Channels")
        compose.awaitText("6 of 6 channels selected")
        compose.onNodeWithText("Macedonia").assertExists()
        compose.click("World")
        compose.awaitText("5 of 6 channels selected")
        // Disabled channels are saved per region code by channel id.
        assertEquals(setOf("world"), ChannelPreferences(app).disabledChannelIds("mk"))
        back()
        back()
        compose.awaitText("Macedonia")
        compose.onNodeWithText("World").assertDoesNotExist()

        compose.openSettingsFromHome()
        compose.click("My Channels")
        compose.awaitText("5 of 6 channels selected")
        compose.click("World")
        compose.awaitText("6 of 6 channels selected")
        // Enabling the channel again empties the saved set rather than leaving a stale entry.
        assertEquals(emptySet<String>(), ChannelPreferences(app).disabledChannelIds("mk"))
        back()
        back()
        compose.awaitText("World")
    }

    @Test
    fun myChannelsListsAChannelListedTwiceAndACategoryTitledLikeTheRegion() {
        val macedonia = TestCatalog.catalog.getAsJsonArray("countries")[0].asJsonObject
        // The catalog JSON is shared by every test, so its original channels and categories are
        // copied for the finally block to put back.
        val saved = macedonia.deepCopy()
        val channels = macedonia.getAsJsonArray("channels")
        // Three copies of the first channel are added, one reusing the slug "world" under a new
        // title; culture, at i = 2, gets id 109 and sortOrder 9.
        listOf("world" to "World Report", "weather" to "Weather", "culture" to "Culture").forEachIndexed { i, (slug, title) ->
            channels.add(channels[0].asJsonObject.deepCopy().apply {
                addProperty("id", 107 + i)
                addProperty("slug", slug)
                addProperty("title", title)
                addProperty("sortOrder", 7 + i)
                add("videos", JsonArray())
            })
        }
        macedonia.getAsJsonArray("categories")
            .add(JsonParser.parseString("""{"slug":"home","title":"Macedonia","sortOrder":4,"channels":["culture"]}"""))
        try {
            openSettings("My Channels")
            compose.awaitText("9 of 9 channels selected")
            // The channel count goes from 6 to 9, and the World Report title is expected on two
            // rows.
            compose.onAllNodes(hasText("World Report")).assertCountEquals(2)
            // Culture may lie below the fold, so the list is scrolled to it before counting.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                .performScrollToNode(hasText("Culture"))
            compose.onAllNodes(hasText("Macedonia")).assertCountEquals(2)
        } finally {
            // Putting the saved arrays back undoes every change, even when an assertion above has
            // failed.
            macedonia.add("channels", saved.get("channels"))
            macedonia.add("categories", saved.get("categories"))
        }
    }

    @Test
    fun myPodcastsToggleIsStoredAndFiltersThePodcastsTab() {
        openSettings("My Podcasts")
        compose.awaitText("3 of 3 podcasts selected")
        listOf("Balkan Talk Hour", "Code & Coffee", "The Long Table")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.click("Balkan Talk Hour")
        compose.awaitText("2 of 3 podcasts selected")
        // Disabled podcasts are saved per region by their lowercased name.
        assertEquals(setOf("balkan talk hour"), PodcastPreferences(app).disabledPodcastNames("mk"))
        back()
        back()
        compose.awaitText("Podcasts")
        compose.click("Podcasts")
        compose.awaitText("Code & Coffee: Building apps for slow networks")
        // The Podcasts tab keeps the enabled shows and drops every episode of the disabled one.
        compose.onNodeWithText("Balkan Talk Hour #112: Winter traditions").assertDoesNotExist()
    }

    @Test
    fun privacyPolicyAndTermsShowEverySectionAndGoBack() {
        openSettings()
        // Each legal page must show every section of the content it is built from.
        mapOf(
            "Privacy Policy" to WiWiLegalContent.PrivacyPolicy,
            "Terms of Service" to WiWiLegalContent.TermsOfService,
        ).forEach { (title, sections) ->
            compose.click(title)
            compose.awaitText("Last updated: August 2026")
            compose.onNodeWithText(title).assertExists()
            sections.forEach { section ->
                section.heading?.let { compose.onNodeWithText(it).assertExists() }
                compose.onNodeWithText(section.body).assertExists()
            }
            back()
            // Guest showing again means Back returned to the Settings list.
            compose.awaitText("Guest")
        }
    }

    @Test
    fun aboutShowsAndGoesBack() {
        openSettings("About WiWi")
        compose.awaitGone("Guest")
        compose.onNodeWithText("About WiWi").assertExists()
        // The About page repeats the launch tagline.
        compose.onNodeWithText("Your channels, one swipe away").assertExists()
        back()
        compose.awaitText("Guest")
    }
}
