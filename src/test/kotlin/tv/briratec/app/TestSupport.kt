package tv.briratec.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import catalog.CatalogServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.briratec.app.data.repository.OnboardingPreferences
import tv.briratec.app.mobile.MainActivity

/** The catalog stand-in, started once per JVM; the app's API setting points at it. */
object TestCatalog {
    /** What the stand-in serves: a test that changes it puts it back. */
    val catalog = CatalogServer.loadCatalog()
    val server: CatalogServer by lazy {
        CatalogServer(catalog = catalog).start().also { System.setProperty("wiwi.api.url", it.baseUrl) }
    }
}

val app: Context get() = RuntimeEnvironment.getApplication()

/** Launches MainActivity as the app starts and composes the content its onCreate handed to setContent. */
fun ComposeContentTestRule.launchApp(onboarded: Boolean = true): MainActivity {
    TestCatalog.server.failWith = null
    if (onboarded) OnboardingPreferences(app).setCompleted()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    setContent { activity.composeContent!!() }
    return activity
}

/** Waits for [text] while letting Android's main looper run the work posted to it. */
fun ComposeContentTestRule.awaitText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle()
        onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Launches the app already onboarded and waits until home shows [firstTab]. */
fun ComposeContentTestRule.launchHome(firstTab: String = "Macedonia"): MainActivity =
    launchApp().also { awaitText(firstTab); awaitGone("Your WiWi is ready") }

fun ComposeContentTestRule.awaitGone(text: String, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle()
        onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }
}

fun ComposeContentTestRule.click(text: String) {
    onNodeWithText(text).performClick()
    waitForIdle()
}

/** Taps home's hamburger (the only clickable node with neither text nor a description) and waits for Settings. */
fun ComposeContentTestRule.openSettingsFromHome() {
    onNode(
        hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription),
    ).performClick()
    awaitText("Settings")
}
