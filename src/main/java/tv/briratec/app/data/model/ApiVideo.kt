/*
 * Describes one video with its ApiSource, optional publish dates and counts, and a live flag;
 * nullable fields keep an absent value distinct from zero.
 */
package tv.briratec.app.data.model

data class ApiVideo(
    val youtubeUrl: String = "",
    val title: String = "",
    val source: ApiSource = ApiSource(),
    val youtubePublishDate: String? = null,
    val articlePublishDate: String? = null,
    val category: String = "",
    val clusterId: String = "",
    val coefficient: Double = 0.0,
    val viewCount: Long? = null,
    val concurrentViewers: Long? = null,
    val contentType: String? = null,
    val isLive: Boolean = false
)
