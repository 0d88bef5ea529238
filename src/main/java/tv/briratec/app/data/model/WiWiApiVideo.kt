/*
 * Holds one video entry with its links, timestamps and view statistics.
 */
package tv.briratec.app.data.model

/**
 * Duration and the view counts are nullable Longs, so a missing value stays distinct from zero,
 * while publishedAt and ingestedAt are held as strings.
 */
data class WiWiApiVideo(
    val youtubeId: String = "",
    val title: String = "",
    val source: String = "",
    val sourceArticleUrl: String? = null,
    val sourceIconUrl: String? = null,
    val faviconUrl: String? = null,
    val thumbnail: String? = null,
    val youtubeUrl: String = "",
    val publishedAt: String? = null,
    val ingestedAt: String? = null,
    val contentType: String = "",
    val isLive: Boolean = false,
    val durationSeconds: Long? = null,
    val viewCount: Long? = null,
    val concurrentViewers: Long? = null,
)
