/*
 * Pulls a signed-in user's cloud-stored favorites, channel and podcast preferences into the local
 * stores, one after another.
 */
package tv.briratec.app.mobile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseUser
import tv.briratec.app.data.repository.ChannelPreferences
import tv.briratec.app.data.repository.FavoritesPreferences
import tv.briratec.app.data.repository.PodcastPreferences
import tv.briratec.app.model.WiWiCountry

internal suspend fun mergeCloudPreferences(
    context: Context?,
    user: FirebaseUser,
    selectedCountry: MutableState<WiWiCountry>,
) {
    // A null context throws here before any merge runs; the later calls reuse it as non-null.
    FavoritesPreferences(context!!).mergeFromCloudOnSignIn(user.uid)
    // Channels and podcasts merge per region, read from the selected country when each call runs.
    ChannelPreferences(context).mergeFromCloudOnSignIn(
        user.uid,
        selectedCountry.value.region,
    )
    PodcastPreferences(context).mergeFromCloudOnSignIn(
        user.uid,
        selectedCountry.value.region,
    )
}
