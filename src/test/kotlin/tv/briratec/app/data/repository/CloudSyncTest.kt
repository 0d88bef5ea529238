/*
 * Checks how FavoritesPreferences, ChannelPreferences and PodcastPreferences mirror their data
 * into a users/{uid} Firestore document: favorites as one JSON string in favoritesJson, and
 * disabled channels and podcasts as maps from region to list. Pushes happen asynchronously, so the
 * tests poll the document through awaitCloud, while sign-in merges are suspend calls run under
 * runBlocking. Each test records the uids it touches in written, and tearDown deletes those
 * documents and signs out.
 */
package tv.briratec.app.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.briratec.app.app
import tv.briratec.app.data.model.ApiVideo

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val users = FirebaseFirestore.getInstance().collection("users")
    private val written = mutableListOf<String>()

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        written.forEach { users.document(it).delete() }
    }

    /**
     * The title defaults to the id, and the URL is a watch link built from the id.
     */
    private fun video(id: String, title: String = id) = ApiVideo(youtubeUrl = "https://www.youtube.com/watch?v=$id", title = title)

    /**
     * Reads one field of the user's document from the result of the get() task; the value is null
     * when the field or the document is missing.
     */
    private fun cloud(uid: String, field: String): Any? = users.document(uid).get().result.get(field)

    /**
     * Gson keeps list order, so comparing these JSON strings also checks the order of favorites.
     */
    private fun favoritesJson(vararg videos: ApiVideo) = Gson().toJson(videos.toList())

    /**
     * A sign-in with a Google token produces a non-anonymous user, the kind the push path acts on;
     * the uid is recorded for cleanup.
     */
    private fun signInGoogle(): String =
        runBlocking { AuthRepository().signInWithGoogleIdToken("""{"email":"sync@example.com"}""") }.uid.also { written += it }

    /**
     * Polls every 20 ms for up to 5 s and then asserts, so a miss reports the last value seen.
     */
    private fun awaitCloud(uid: String, field: String, expected: Any?) {
        val until = System.currentTimeMillis() + 5_000
        while (cloud(uid, field) != expected && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(expected, cloud(uid, field))
    }

    @Test
    fun favoritesArePushedOnlyForGoogleUsers() {
        val favorites = FavoritesPreferences(app)
        val uid = signInGoogle()
        favorites.addFavorite(video("a"))
        // The first favorite added while a Google user is signed in reaches that user's document.
        awaitCloud(uid, "favoritesJson", favoritesJson(video("a")))

        // b is added with no user signed in and c under an anonymous user; the channel and podcast
        // saves also happen under the anonymous user.
        FirebaseAuth.getInstance().signOut()
        favorites.addFavorite(video("b"))
        val anonymous = FirebaseAuth.getInstance().signInAnonymously().result.user!!.uid.also { written += it }
        favorites.addFavorite(video("c"))
        ChannelPreferences(app).saveDisabledChannelIds("mk", setOf("world"))
        PodcastPreferences(app).saveDisabledPodcastNames("mk", setOf("Code & Coffee"))
        // A fixed wait, because the check is that nothing arrives, which polling cannot prove.
        Thread.sleep(500)
        // The Google user's document still holds only a, so neither b nor c was pushed to it after
        // sign-out.
        assertEquals(favoritesJson(video("a")), cloud(uid, "favoritesJson"))
        // The anonymous uid never got a document, not even from the channel and podcast saves.
        assertFalse(users.document(anonymous).get().result.exists())
    }

    @Test
    fun disabledListsReplaceOnlyTheirRegionsKey() {
        val uid = signInGoogle()
        val channels = ChannelPreferences(app)
        val podcasts = PodcastPreferences(app)
        channels.saveDisabledChannelIds("mk", setOf("world"))
        channels.saveDisabledChannelIds("rs", setOf("sport"))
        podcasts.saveDisabledPodcastNames("mk", setOf("Code & Coffee"))
        podcasts.saveDisabledPodcastNames("rs", setOf("Balkan Talk Hour"))
        // Sets arrive in the document as lists under their region key.
        awaitCloud(uid, "disabledChannelsByRegion", mapOf("mk" to listOf("world"), "rs" to listOf("sport")))
        // Podcast names are lowercased before upload: "Code & Coffee" is stored as "code &
        // coffee".
        awaitCloud(uid, "disabledPodcastsByRegion", mapOf("mk" to listOf("code & coffee"), "rs" to listOf("balkan talk hour")))

        channels.saveDisabledChannelIds("mk", setOf("local"))
        podcasts.saveDisabledPodcastNames("mk", emptySet())
        // Saving mk again replaces only mk's list; rs still holds sport.
        awaitCloud(uid, "disabledChannelsByRegion", mapOf("mk" to listOf("local"), "rs" to listOf("sport")))
        // An empty set is stored as an empty list under mk, and the key is kept.
        awaitCloud(uid, "disabledPodcastsByRegion", mapOf("mk" to emptyList<String>(), "rs" to listOf("balkan talk hour")))
    }

    @Test
    fun signInMergeKeepsCloudFavoritesFirstAndUnitesDisabledSets() {
        // A fixed uid with no sign-in, because the merge calls take the uid directly.
        val uid = "merge-test".also { written += it }
        // Cloud side: favorites x and y titled "Cloud title", channels world and sport for mk and
        // local for rs, and the podcast the long table for mk.
        users.document(uid).set(mapOf(
            "favoritesJson" to favoritesJson(video("x"), video("y", "Cloud title")),
            "disabledChannelsByRegion" to mapOf("mk" to listOf("world", "sport"), "rs" to listOf("local")),
            "disabledPodcastsByRegion" to mapOf("mk" to listOf("the long table")),
        ))
        val favorites = FavoritesPreferences(app)
        // Local side: z, then y with a different title.
        favorites.addFavorite(video("z"))
        favorites.addFavorite(video("y", "Local title"))
        val channels = ChannelPreferences(app).apply { saveDisabledChannelIds("mk", setOf("sport", "music")) }
        val podcasts = PodcastPreferences(app).apply { saveDisabledPodcastNames("mk", setOf("code & coffee")) }

        runBlocking {
            favorites.mergeFromCloudOnSignIn(uid)
            channels.mergeFromCloudOnSignIn(uid, "mk")
            podcasts.mergeFromCloudOnSignIn(uid, "mk")
        }
        // Cloud favorites come first in cloud order, followed by the local-only z; y appears once
        // with the cloud title, so the cloud entry wins when the same video is on both sides.
        val merged = listOf(video("x"), video("y", "Cloud title"), video("z"))
        assertEquals(merged, favorites.getFavorites())
        // The merged list is also written back to the cloud.
        assertEquals(favoritesJson(*merged.toTypedArray()), cloud(uid, "favoritesJson"))
        // Union of cloud world and sport with local sport and music, with sport kept once.
        assertEquals(setOf("world", "sport", "music"), channels.disabledChannelIds("mk"))
        assertEquals(setOf("the long table", "code & coffee"), podcasts.disabledPodcastNames("mk"))
        val cloudChannels = cloud(uid, "disabledChannelsByRegion") as Map<*, *>
        // Compared as sets, because the order of the cloud list is not asserted.
        assertEquals(setOf("world", "sport", "music"), (cloudChannels["mk"] as List<*>).toSet())
        // rs is left as it was, because the merge ran only for mk.
        assertEquals(listOf("local"), cloudChannels["rs"])
    }

    @Test
    fun aFailedCloudReadFailsEachMergeAndOverwritesNeitherSide() {
        val uid = "offline-test".also { written += it }
        val stored = mapOf(
            "favoritesJson" to favoritesJson(video("x")),
            "disabledChannelsByRegion" to mapOf("mk" to listOf("world")),
            "disabledPodcastsByRegion" to mapOf("mk" to listOf("the long table")),
        )
        users.document(uid).set(stored)
        val favorites = FavoritesPreferences(app).apply { addFavorite(video("z")) }
        val channels = ChannelPreferences(app).apply { saveDisabledChannelIds("mk", setOf("music")) }
        val podcasts = PodcastPreferences(app).apply { saveDisabledPodcastNames("mk", setOf("code & coffee")) }

        // Makes reads on the shared instance fail; finally resets it so the cleanup reads and
        // later tests work normally.
        FirebaseFirestore.getInstance().readFailure = FirebaseFirestoreException("Offline")
        try {
            // Each merge runs and is checked on its own, so one failure cannot hide whether
            // another also fails.
            listOf<suspend () -> Unit>(
                { favorites.mergeFromCloudOnSignIn(uid) },
                { channels.mergeFromCloudOnSignIn(uid, "mk") },
                { podcasts.mergeFromCloudOnSignIn(uid, "mk") },
            ).forEach { merge -> assertTrue(runCatching { runBlocking { merge() } }.isFailure) }
        } finally {
            FirebaseFirestore.getInstance().readFailure = null
        }
        // Every seeded cloud field is unchanged and each local store keeps only its own value, so
        // a failed read writes nothing to either side.
        stored.forEach { (field, value) -> assertEquals(value, cloud(uid, field)) }
        assertEquals(listOf(video("z")), favorites.getFavorites())
        assertEquals(setOf("music"), channels.disabledChannelIds("mk"))
        assertEquals(setOf("code & coffee"), podcasts.disabledPodcastNames("mk"))
    }
}
