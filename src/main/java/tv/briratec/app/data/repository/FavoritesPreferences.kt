/*
 * Keeps the favorite-video list as one JSON string in private shared preferences and mirrors each
 * saved change to the cloud for signed-in, non-anonymous users. Every read decodes the stored
 * string, so add, remove and clear each reload the list, change it and write it back through
 * saveFavorites. saveFavorites then queues the cloud push on a single-threaded scope.
 * mergeFromCloudOnSignIn combines the local list with the cloud copy and stores the result the
 * same way, so the merged list is pushed back too.
 */
package tv.briratec.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.briratec.app.data.model.ApiVideo

class FavoritesPreferences(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val cloudSync = CloudSyncRepository()
    // One push at a time, in the order of the changes, so an older list never lands last.
    private val syncScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())

    fun getFavorites(): List<ApiVideo> {
        // A missing key gives an empty list, and a malformed string or a JSON null also falls back
        // to empty.
        val json = preferences.getString(KEY_FAVORITES, null) ?: return emptyList()
        return runCatching {
            val type = object : TypeToken<List<ApiVideo>>() {}.type
            gson.fromJson<List<ApiVideo>>(json, type) ?: emptyList()
        }.getOrDefault(emptyList())
    }

    fun isFavorite(video: ApiVideo): Boolean {
        // Favorites are matched by youtubeUrl alone, so two videos with the same URL count as one
        // entry.
        return getFavorites().any { it.youtubeUrl == video.youtubeUrl }
    }

    fun addFavorite(video: ApiVideo): List<ApiVideo> {
        val favorites = getFavorites()
        // A duplicate URL returns the current list with no write or push. Otherwise the new video
        // goes first, so adding A to [B, C] gives [A, B, C].
        if (favorites.any { it.youtubeUrl == video.youtubeUrl }) return favorites
        val updated = listOf(video) + favorites
        saveFavorites(updated)
        return updated
    }

    fun removeFavorite(video: ApiVideo): List<ApiVideo> {
        // The list is saved and pushed even when no entry matched.
        val updated = getFavorites().filterNot { it.youtubeUrl == video.youtubeUrl }
        saveFavorites(updated)
        return updated
    }

    fun clearFavorites(): List<ApiVideo> {
        saveFavorites(emptyList())
        return emptyList()
    }

    private fun saveFavorites(videos: List<ApiVideo>) {
        preferences.edit().putString(KEY_FAVORITES, gson.toJson(videos)).apply()
        pushToCloudIfSignedIn(videos)
    }

    private fun pushToCloudIfSignedIn(videos: List<ApiVideo>) {
        // With no user or an anonymous one, the change stays local only.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        if (user.isAnonymous) return
        val uid = user.uid
        // The uid is read before launch, so the push targets the user who was signed in when the
        // change was made.
        syncScope.launch { cloudSync.pushFavorites(uid, videos) }
    }

    /** Merges local favorites with the cloud copy after a user signs in and stores the result */
    suspend fun mergeFromCloudOnSignIn(uid: String) {
        val merged = cloudSync.mergeFavoritesOnSignIn(uid, getFavorites())
        saveFavorites(merged)
    }

    private companion object {
        private const val PREFERENCES_NAME = "wiwi_favorites_preferences"
        private const val KEY_FAVORITES = "favorite_videos"
    }
}
