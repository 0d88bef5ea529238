/*
 * Checks how toWiWiChannel picks an icon key from an ApiChannel's id, name and sourceType. Each
 * case pairs those three inputs with the expected key, and the rules are tried in order before
 * sourceType decides, so a name match such as "Local News" wins over the api_feed fallback.
 * Channels that match nothing fall back to "dot".
 */
package tv.briratec.app.model

import org.junit.Assert.assertEquals
import org.junit.Test
import tv.briratec.app.data.model.ApiChannel

class WiWiChannelTest {
    @Test
    fun iconKeysFollowTheRuleOrderThenTheSourceType() {
        val cases = listOf(
            Triple("local", "Local News", "api_feed") to "home",
            Triple("markets", "Business News", "api_feed") to "business",
            Triple("hoops", "NBA Sports", "") to "basketball",
            Triple("technology", "Technology", "") to "tech",
            Triple("sport", "Sport", "") to "sport",
            Triple("tv-news-mk", "TV", "") to "news",
            Triple("podcasts", "Talk", "") to "podcast",
            Triple("music", "Music", "") to "music",
            Triple("misc", "Misc", "youtube_search") to "play",
            Triple("misc", "Misc", "YouTube_Channels") to "tv",
            Triple("misc", "Misc", "api_feed") to "news",
            Triple("misc", "Misc", "") to "dot",
        )
        // Builds pairs in the same shape as cases, so a failing assertEquals prints every case
        // with its actual key side by side.
        val actual = cases.map { (c, _) -> c to ApiChannel(id = c.first, name = c.second, sourceType = c.third).toWiWiChannel().icon }
        assertEquals(cases, actual)
    }
}
