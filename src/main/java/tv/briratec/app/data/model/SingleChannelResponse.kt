package tv.briratec.app.data.model

/**
 * Response do catalog API para um único canal.
 */
data class SingleChannelResponse(
    val channel: ApiChannel = ApiChannel(),
    val totalVideos: Int = 0,
    val language: String = "",
    val generatedAt: String = ""
)
