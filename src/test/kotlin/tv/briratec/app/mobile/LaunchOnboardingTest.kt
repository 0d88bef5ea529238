/*
 * Runs the first app launch from MainActivity: the splash, the onboarding pages, country and
 * channel choice, guest sign-in and the home that follows. It also covers a launch that goes
 * straight home and one in which the catalog server fails. TestCatalog.server.failWith is shared
 * state, and resetCatalog clears it after each test so a forced error never reaches the next one.
 */
package tv.briratec.app.mobile

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.briratec.app.TestCatalog
import tv.briratec.app.app
import tv.briratec.app.awaitGone
import tv.briratec.app.awaitText
import tv.briratec.app.click
import tv.briratec.app.data.repository.OnboardingPreferences
import tv.briratec.app.launchApp
import tv.briratec.app.launchHome

/** Jobs 1 and 2: the splash, then onboarding on a first launch, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class LaunchOnboardingTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun resetCatalog() {
        TestCatalog.server.failWith = null
    }

    @Test
    fun firstLaunchClickedThroughAsGuestEndsOnTheChosenRegionsHome() {
        // Frames held back: home may load during the first composition, before a check could run.
        compose.mainClock.autoAdvance = false
        compose.launchApp(onboarded = false)
        // With the clock frozen, the splash tagline must be on screen in the very first frame.
        compose.onNodeWithText("Your channels, one swipe away").assertExists()
        compose.mainClock.autoAdvance = true
        compose.awaitText("Your WiWi is ready")
        compose.awaitText("Welcome to WiWi")
        // The first onboarding page offers no Back.
        compose.onNodeWithText("Back").assertDoesNotExist()
        compose.click("Next")
        compose.awaitText("Live channels, sorted for you")
        compose.click("Back")
        compose.awaitText("Welcome to WiWi")
        // From the first page, three Nexts reach the last page, where Get Started takes the place
        // of Next.
        repeat(3) { compose.click("Next") }
        compose.awaitText("Navigate with ease")
        compose.click("Get Started")

        compose.awaitText("Choose your country")
        compose.awaitText("Србија")
        // Countries are listed by the native names the catalog gives.
        listOf("Македонија", "България", "Canada").forEach { compose.onNodeWithText(it).assertExists() }
        compose.click("Србија")
        compose.awaitText("My Channels")
        // The chosen country's four channels all start selected.
        compose.awaitText("4 of 4 channels selected")
        compose.click("Next")
        compose.awaitText("Continue as guest")
        compose.click("Continue as guest")

        compose.awaitText("Novi most na Savi otvoren za saobraćaj")
        // Home now opens on the chosen country's tab, and the default region's tab is gone.
        listOf("Serbia", "World", "Sport", "Podcasts", "Favorites").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Macedonia").assertDoesNotExist()
        compose.onNodeWithText("Continue as guest").assertDoesNotExist()
        // Completion is saved, so the next launch skips onboarding.
        assertTrue(OnboardingPreferences(app).isCompleted())
    }

    @Test
    fun secondLaunchGoesStraightHome() {
        compose.launchHome()
        compose.awaitText("Skopje opens new riverside cycling path")
        compose.onNodeWithText("Welcome to WiWi").assertDoesNotExist()
        compose.onNodeWithText("Choose your country").assertDoesNotExist()
    }

    @Test
    fun failingCatalogLetsTheSplashFinishAndShowsBothErrors() {
        TestCatalog.server.failWith = 500
        // The activity is built directly, so the failing server is in place before it starts
        // loading.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        compose.setContent { activity.composeContent!!() }
        compose.awaitText("Your WiWi is ready")
        compose.awaitText("Welcome to WiWi")
        // The splash must finish even though loading failed.
        compose.awaitGone("Your WiWi is ready")
        // The channel error appears during onboarding; after Skip, the country picker shows its
        // own error and no channel step follows.
        compose.awaitText("Couldn't load channels:", substring = true)
        compose.click("Skip")
        compose.awaitText("Couldn't load countries:", substring = true)
        compose.onNodeWithText("Choose your country").assertExists()
        compose.onNodeWithText("My Channels").assertDoesNotExist()
    }
}
