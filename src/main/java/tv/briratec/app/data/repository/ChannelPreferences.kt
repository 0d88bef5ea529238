/*
 * Stores, per country, the set of channel ids the user disabled in private shared preferences, and
 * mirrors each saved set to the cloud for signed-in users. Ids and country codes are trimmed and
 * lowercased on both read and write. On sign-in, the local set is merged with the cloud copy and
 * saved again, which also pushes the result back.
 */
package tv.briratec.app.data.repository

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ChannelPreferences(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val cloudSync = CloudSyncRepository()
    // One push at a time, in the order of the changes, so an older set never lands last.
    private val syncScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())

    fun disabledChannelIds(countryCode: String): Set<String> {
        return preferences.getStringSet(key(countryCode), emptySet())
            .orEmpty()
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()
    }

    /**
     * Blank ids are dropped and duplicates collapse, so {" News ", "news", ""} is stored as
     * {news}.
     */
    fun saveDisabledChannelIds(countryCode: String, channelIds: Set<String>) {
        val normalized = channelIds
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSet()
        // apply writes to disk in the background, but a read right after this already sees the new
        // set.
        preferences.edit().putStringSet(key(countryCode), normalized).apply()
        pushToCloudIfSignedIn(countryCode, normalized)
    }

    // Only non-anonymous users get their settings synced.
    private fun pushToCloudIfSignedIn(countryCode: String, channelIds: Set<String>) {
        val uid = FirebaseAuth.getInstance().currentUser?.takeIf { !it.isAnonymous }?.uid ?: return
        syncScope.launch {
            cloudSync.pushDisabledChannelIds(uid, countryCode, channelIds)
        }
    }

    /**
     * If the cloud merge throws, the exception propagates and nothing is saved locally.
     */
    suspend fun mergeFromCloudOnSignIn(uid: String, countryCode: String) {
        val local = disabledChannelIds(countryCode)
        val merged = cloudSync.mergeDisabledChannelIdsOnSignIn(uid, countryCode, local)
        saveDisabledChannelIds(countryCode, merged)
    }

    private fun key(countryCode: String): String {
        return "disabled_channels_${countryCode.trim().lowercase()}"
    }

    private companion object {
        const val PREFERENCES_NAME = "wiwi_channel_preferences"
    }
}
