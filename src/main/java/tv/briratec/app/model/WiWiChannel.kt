/*
 * Converts an ApiChannel into the app's WiWiChannel model and derives an icon key by matching
 * keywords in the channel id and name, with the source type as the fallback. toWiWiChannel passes
 * the id to channelIconKind as the slug, and every converted channel keeps the default
 * selectedByDefault of true.
 */
package tv.briratec.app.model

import tv.briratec.app.data.model.ApiChannel

data class WiWiChannel(
    val id: String,
    val title: String,
    val icon: String,
    val selectedByDefault: Boolean = true,
)

// Picks an icon key from the channel slug and title, falling back to the source type.
private fun channelIconKind(slug: String, title: String, sourceType: String): String {
    val s = slug.trim().lowercase()
    val t = title.trim().lowercase()
    /**
     * Joining slug and title with a space lets one contains check match a keyword found in either
     * of them.
     */
    val combined = "$s $t"
    /**
     * Branches are tried from top to bottom and the first match wins, so their order sets the
     * priority: a title of "Tech News" gives "tech", not "news".
     */
    return when {
        s == "local" -> "home"
        s == "world" -> "world"
        s == "business" || combined.contains("finance") || combined.contains("business") -> "business"
        s == "technology" || s == "tech" || combined.contains("tech") -> "tech"
        s == "entertainment" || s == "lifestyle" || combined.contains("lifestyle") || combined.contains("entertainment") -> "lifestyle"
        combined.contains("basketball") || combined.contains("nba") -> "basketball"
        s == "sport" || combined.contains("sport") || combined.contains("football") || combined.contains("soccer") -> "sport"
        s.startsWith("tv-news") || combined.contains("news") -> "news"
        s.startsWith("podcasts") || combined.contains("podcast") -> "podcast"
        s == "food" || combined.contains("food") || combined.contains("cook") || combined.contains("recipe") -> "food"
        s == "travel" || combined.contains("travel") -> "travel"
        combined.contains("music") || combined.contains("jazz") -> "music"
        s == "crypto" || combined.contains("crypto") || combined.contains("bitcoin") -> "crypto"
        s == "places-4k" || combined.contains("nature") || combined.contains("places") -> "nature"
        s == "live-tv" || combined.contains("live") -> "live"
        s == "science" || combined.contains("science") -> "science"
        else -> when (sourceType.lowercase()) {
            "youtube_search" -> "play"
            "youtube_channels" -> "tv"
            "api_feed" -> "news"
            else -> "dot"
        }
    }
}

/**
 * The id is used as the slug, and the icon key is computed once, when the channel is converted.
 */
fun ApiChannel.toWiWiChannel(): WiWiChannel = WiWiChannel(
    id = id,
    title = name,
    icon = channelIconKind(id, name, sourceType),
)
