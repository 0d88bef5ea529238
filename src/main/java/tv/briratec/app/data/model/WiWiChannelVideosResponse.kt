/*
 * Groups a channel's videos with its country, channel and pagination data; defaults make a
 * no-argument instance unsuccessful and empty.
 */
package tv.briratec.app.data.model

data class WiWiChannelVideosResponse(
    val success: Boolean = false,
    val country: WiWiApiCountry = WiWiApiCountry(),
    val channel: WiWiApiChannel = WiWiApiChannel(),
    val count: Int = 0,
    val pagination: WiWiApiPagination = WiWiApiPagination(),
    val videos: List<WiWiApiVideo> = emptyList()
)
