/*
 * Stores a set of disabled podcast names per country code in private shared preferences and
 * mirrors each save to the cloud for signed-in, non-anonymous users. Names are trimmed and
 * lowercased on both write and read, so callers must compare using that normalized form. Saves go
 * through saveDisabledPodcastNames, which writes locally and then queues the cloud push on a
 * single-threaded scope. mergeFromCloudOnSignIn combines the local set with the cloud one and
 * stores it through that same path.
 */
package tv.briratec.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PodcastPreferences(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val cloudSync = CloudSyncRepository()
    // One push at a time, in the order of the changes, so an older set never lands last.
    private val syncScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())

    fun disabledPodcastNames(countryCode: String): Set<String> {
        // Blank entries are dropped, so a stored {" Foo ", ""} reads back as {"foo"}.
        return preferences.getStringSet(key(countryCode), emptySet())
            .orEmpty()
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()
    }

    fun saveDisabledPodcastNames(countryCode: String, podcastNames: Set<String>) {
        val normalized = podcastNames
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()

        preferences.edit().putStringSet(key(countryCode), normalized).apply()
        // The normalized set is pushed rather than the caller's, so the cloud and local copies
        // stay in the same form.
        pushToCloudIfSignedIn(countryCode, normalized)
    }

    private fun pushToCloudIfSignedIn(countryCode: String, podcastNames: Set<String>) {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        if (user.isAnonymous) return
        val uid = user.uid
        syncScope.launch { cloudSync.pushDisabledPodcastNames(uid, countryCode, podcastNames) }
    }

    /** Merges local disabled podcasts with the cloud copy after a user signs in and stores the result */
    suspend fun mergeFromCloudOnSignIn(uid: String, countryCode: String) {
        val merged = cloudSync.mergeDisabledPodcastNamesOnSignIn(
            uid,
            countryCode,
            disabledPodcastNames(countryCode)
        )
        saveDisabledPodcastNames(countryCode, merged)
    }

    private fun key(countryCode: String): String =
        "disabled_podcasts_${countryCode.trim().lowercase()}"

    private companion object {
        private const val PREFERENCES_NAME = "wiwi_podcast_preferences"
    }
}
