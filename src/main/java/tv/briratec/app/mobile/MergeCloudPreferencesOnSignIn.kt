/*
 * Merges a newly signed-in user's cloud favorites, channels and podcasts into local preferences,
 * in that order.
 */
package tv.briratec.app.mobile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseUser
import tv.briratec.app.data.repository.ChannelPreferences
import tv.briratec.app.data.repository.FavoritesPreferences
import tv.briratec.app.data.repository.PodcastPreferences
import tv.briratec.app.model.WiWiCountry

internal suspend fun mergeCloudPreferencesOnSignIn(
    context: Context?,
    user: FirebaseUser,
    selectedCountry: MutableState<WiWiCountry>,
) {
    // The !! makes a null context fail before any store is touched.
    FavoritesPreferences(context!!).mergeFromCloudOnSignIn(user.uid)
    // The region comes from the selected country's current value at the moment of each call.
    ChannelPreferences(context).mergeFromCloudOnSignIn(
        user.uid,
        selectedCountry.value.region,
    )
    PodcastPreferences(context).mergeFromCloudOnSignIn(
        user.uid,
        selectedCountry.value.region,
    )
}
