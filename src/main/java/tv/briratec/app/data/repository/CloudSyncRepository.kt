/*
 * Syncs a signed-in user's favorites and per-region disabled channel and podcast lists through one
 * Firestore document per user id. Favorites are stored as one JSON string, and the disabled lists
 * as maps keyed by normalized region code. Each kind has a fetch, a push and a sign-in merge. The
 * merge fetches the cloud copy, combines it with local data, writes the result back and returns
 * it, so a failed fetch stops it before any push. Reads turn missing or malformed content into
 * empty results, while writes drop every failure.
 */
package tv.briratec.app.data.repository

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.coroutines.tasks.await
import tv.briratec.app.data.model.ApiVideo

class CloudSyncRepository {
    private val firestore = FirebaseFirestore.getInstance()
    private val gson = Gson()

    /**
     * All three fields share this one document, so each write uses merge to keep the other fields.
     */
    private fun userDoc(uid: String) = firestore.collection(USERS_COLLECTION).document(uid)

    /** A failed read throws, so that a merge never takes it for an empty cloud list. */
    suspend fun fetchFavorites(uid: String): List<ApiVideo> {
        val snapshot = userDoc(uid).get().await()
        return runCatching {
            val json = snapshot.getString(FIELD_FAVORITES_JSON)
            if (json == null) emptyList() else {
                // The TypeToken carries the list's element type into Gson, and orEmpty covers
                // stored JSON null. Any parse failure falls through to getOrElse as an empty list.
                gson.fromJson<List<ApiVideo>>(json, object : TypeToken<List<ApiVideo>>() {}.type).orEmpty()
            }
        }.getOrElse { emptyList() }
    }

    suspend fun pushFavorites(uid: String, favorites: List<ApiVideo>) {
        // Any failure of the write is caught and discarded, so the caller gets no sign that it
        // failed.
        runCatching {
            userDoc(uid).set(
                mapOf(FIELD_FAVORITES_JSON to gson.toJson(favorites)),
                SetOptions.merge()
            ).await()
        }
    }

    suspend fun mergeFavoritesOnSignIn(uid: String, localFavorites: List<ApiVideo>): List<ApiVideo> {
        val cloud = fetchFavorites(uid)
        // Cloud entries come first, so on a shared youtubeUrl the cloud copy is kept: cloud
        // [A(u1)] plus local [A'(u1), B(u2)] gives [A, B].
        val merged = (cloud + localFavorites).distinctBy { it.youtubeUrl }
        pushFavorites(uid, merged)
        return merged
    }

    suspend fun fetchDisabledChannelIds(uid: String, countryCode: String): Set<String> {
        // A failed read throws, so that a merge never takes it for an empty set.
        val snapshot = userDoc(uid).get().await()
        return runCatching {
            // runCatching is inline, so this return leaves the whole function: a missing or
            // non-map field gives an empty set.
            val map = snapshot.get(FIELD_DISABLED_CHANNELS) as? Map<*, *> ?: return emptySet()
            (map[normalizeRegion(countryCode)] as? List<*>)?.filterIsInstance<String>()?.toSet().orEmpty()
        }.getOrElse { emptySet() }
    }

    suspend fun pushDisabledChannelIds(uid: String, countryCode: String, channelIds: Set<String>) {
        runCatching {
            // Merge writes only this region's key inside the nested map and leaves other regions'
            // lists as they are. The set is stored as a list.
            userDoc(uid).set(
                mapOf(FIELD_DISABLED_CHANNELS to mapOf(normalizeRegion(countryCode) to channelIds.toList())),
                SetOptions.merge()
            ).await()
        }
    }

    suspend fun mergeDisabledChannelIdsOnSignIn(
        uid: String,
        countryCode: String,
        localDisabledIds: Set<String>
    ): Set<String> {
        val cloud = fetchDisabledChannelIds(uid, countryCode)
        // This is a plain set union, so an id disabled on either side stays disabled and the merge
        // never re-enables one.
        val merged = cloud + localDisabledIds
        pushDisabledChannelIds(uid, countryCode, merged)
        return merged
    }

    suspend fun fetchDisabledPodcastNames(uid: String, countryCode: String): Set<String> {
        val snapshot = userDoc(uid).get().await()
        return runCatching {
            val map = snapshot.get(FIELD_DISABLED_PODCASTS) as? Map<*, *> ?: return emptySet()
            (map[normalizeRegion(countryCode)] as? List<*>)?.filterIsInstance<String>()?.toSet().orEmpty()
        }.getOrElse { emptySet() }
    }

    suspend fun pushDisabledPodcastNames(uid: String, countryCode: String, podcastNames: Set<String>) {
        runCatching {
            userDoc(uid).set(
                mapOf(FIELD_DISABLED_PODCASTS to mapOf(normalizeRegion(countryCode) to podcastNames.toList())),
                SetOptions.merge()
            ).await()
        }
    }

    suspend fun mergeDisabledPodcastNamesOnSignIn(
        uid: String,
        countryCode: String,
        localDisabledNames: Set<String>
    ): Set<String> {
        val cloud = fetchDisabledPodcastNames(uid, countryCode)
        val merged = cloud + localDisabledNames
        pushDisabledPodcastNames(uid, countryCode, merged)
        return merged
    }

    /**
     * Reads and writes share this key form, so " US " becomes "us" and codes that differ only in
     * case or spaces map to one entry.
     */
    private fun normalizeRegion(countryCode: String): String =
        countryCode.trim().lowercase(Locale.ROOT)

    /**
     * Every read and write uses these field names, so renaming one leaves data already stored
     * under the old name unread.
     */
    private companion object {
        const val USERS_COLLECTION = "users"
        const val FIELD_FAVORITES_JSON = "favoritesJson"
        const val FIELD_DISABLED_CHANNELS = "disabledChannelsByRegion"
        const val FIELD_DISABLED_PODCASTS = "disabledPodcastsByRegion"
    }
}
