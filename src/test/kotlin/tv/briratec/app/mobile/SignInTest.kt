/*
 * Robolectric Compose tests that drive Google sign-in through the app's own screens: from
 * Settings, from onboarding, and with no account on the device. Each test seeds a Firestore users
 * document under the account's uid and a DeviceAccounts entry, opens the app through the shared
 * launch and navigation helpers, and clicks controls by their visible text. It then checks the
 * screen, FirebaseAuth's current user and the local preference stores (favorites, onboarding,
 * channels). tearDown signs out, drops the device account and deletes the user document, so no
 * state carries over between tests.
 */
package tv.briratec.app.mobile

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.android.libraries.identity.googleid.DeviceAccounts
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.briratec.app.app
import tv.briratec.app.awaitGone
import tv.briratec.app.awaitText
import tv.briratec.app.click
import tv.briratec.app.data.model.ApiVideo
import tv.briratec.app.data.repository.AuthRepository
import tv.briratec.app.data.repository.ChannelPreferences
import tv.briratec.app.data.repository.FavoritesPreferences
import tv.briratec.app.data.repository.OnboardingPreferences
import tv.briratec.app.launchApp
import tv.briratec.app.launchHome
import tv.briratec.app.openSettingsFromHome

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val compose = createComposeRule()

    private val email = "ana@example.com"
    /**
     * Documents here are keyed by the account's uid; the tests write favoritesJson and
     * disabledChannelsByRegion fields and tearDown deletes the whole document.
     */
    private val users = FirebaseFirestore.getInstance().collection("users")

    /** The uid the stand-in gives this Google account; nobody stays signed in. */
    private val uid: String by lazy {
        // The id token handed over is JSON carrying only the email and name, and the sign-out
        // right after means that computing the uid leaves every test starting signed out.
        runBlocking { AuthRepository().signInWithGoogleIdToken("""{"email":"$email","name":"Ana Test"}""") }.uid
            .also { FirebaseAuth.getInstance().signOut() }
    }

    /**
     * In a test that never touches uid before this point (the no-account test), the delete below
     * is what first computes it, which runs one sign-in and sign-out through AuthRepository.
     */
    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        DeviceAccounts.remove(email)
        users.document(uid).delete()
    }

    /**
     * Home, then Settings, then "Sign In", and it waits for the Google button, so callers can
     * click it immediately.
     */
    private fun openSignIn() {
        compose.launchHome()
        compose.openSettingsFromHome()
        compose.click("Sign In")
        compose.awaitText("Continue with Google")
    }

    @Test
    fun signInFromSettingsShowsAccountMergesCloudFavoritesAndSignsOut() {
        val cloudOnly = ApiVideo(youtubeUrl = "https://www.youtube.com/watch?v=cloudOnly1", title = "Cloud only")
        // Seeds the cloud with one favorite, serialized with Gson exactly as the app's field
        // expects, before any sign-in happens.
        users.document(uid).set(mapOf("favoritesJson" to Gson().toJson(listOf(cloudOnly))))
        DeviceAccounts.add(email, "Ana Test")
        openSignIn()
        compose.click("Continue with Google")
        compose.awaitText("Sign Out")
        compose.onNodeWithText("Ana Test").assertExists()
        compose.onNodeWithText(email).assertExists()
        // Polls for up to 5,000 ms because the favorites may land after the account is already
        // shown; the local list must then equal the cloud list exactly.
        compose.waitUntil(5_000) { FavoritesPreferences(app).getFavorites() == listOf(cloudOnly) }

        compose.click("Sign Out")
        compose.awaitText("Guest")
        compose.onNodeWithText("Sign In").assertExists()
        // Signing out through the UI must also clear FirebaseAuth's current user, not just the
        // screen.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signInWhileTheCloudReadFailsKeepsCloudAndLocalFavorites() {
        val cloudJson = Gson().toJson(listOf(ApiVideo(youtubeUrl = "https://www.youtube.com/watch?v=cloudOnly1", title = "Cloud only")))
        users.document(uid).set(mapOf("favoritesJson" to cloudJson))
        val local = ApiVideo(youtubeUrl = "https://www.youtube.com/watch?v=localOnly1", title = "Local only")
        FavoritesPreferences(app).addFavorite(local)
        DeviceAccounts.add(email, "Ana Test")
        openSignIn()
        // Set only once the sign-in screen is open, so that only reads from sign-in onward fail;
        // the finally block clears it even if an await times out, so the check on the cloud
        // document below and later tests read normally.
        FirebaseFirestore.getInstance().readFailure = FirebaseFirestoreException("Offline")
        try {
            compose.click("Continue with Google")
            compose.awaitText("Sign Out")
            // Lets any work started by sign-in settle before the checks, so a late overwrite would
            // still be caught.
            compose.waitForIdle()
        } finally {
            FirebaseFirestore.getInstance().readFailure = null
        }
        // With the cloud read failing, the cloud item is not pulled in, and the local favorite is
        // not pushed over the cloud JSON, which must still be byte-for-byte the seeded string.
        assertEquals(listOf(local), FavoritesPreferences(app).getFavorites())
        assertEquals(cloudJson, users.document(uid).get().result.getString("favoritesJson"))
    }

    @Test
    fun noAccountOnDeviceShowsErrorAndStaysThenGuestCloses() {
        openSignIn()
        compose.click("Continue with Google")
        // Matched as a substring because the message continues with the error detail after the
        // colon.
        compose.awaitText("Couldn't sign in with Google: ", substring = true)
        compose.onNodeWithText("Continue with Google").assertExists()
        assertNull(FirebaseAuth.getInstance().currentUser)

        // Choosing guest closes the sign-in screen and leaves Settings in its signed-out state.
        compose.click("Continue as guest")
        compose.awaitText("Guest")
        compose.onNodeWithText("Sign In").assertExists()
    }

    @Test
    fun onboardingSignInMergesCloudChannelsAndFinishes() {
        // The cloud holds a channel "world" disabled for region "mk", which the app should copy
        // locally after signing in.
        users.document(uid).set(mapOf("disabledChannelsByRegion" to mapOf("mk" to listOf("world"))))
        DeviceAccounts.add(email, "Ana Test")
        // onboarded = false starts the app at onboarding rather than at Home.
        compose.launchApp(onboarded = false)
        compose.awaitText("Skip")
        compose.click("Skip")
        compose.awaitText("Македонија")
        compose.click("Македонија")
        compose.awaitText("Next")
        compose.click("Next")
        compose.awaitText("Continue with Google")
        compose.click("Continue with Google")
        // The Google button going away means the onboarding sign-in step finished; completion and
        // the signed-in email are checked right after.
        compose.awaitGone("Continue with Google")
        assertTrue(OnboardingPreferences(app).isCompleted())
        assertEquals(email, FirebaseAuth.getInstance().currentUser?.email)
        compose.waitUntil(5_000) { ChannelPreferences(app).disabledChannelIds("mk") == setOf("world") }
    }
}
