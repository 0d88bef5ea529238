/*
 * Bundles a list of ApiChannel with language and generatedAt strings, all defaulted.
 */
package tv.briratec.app.data.model

data class ChannelsResponse(
    val channels: List<ApiChannel> = emptyList(),
    val language: String = "",
    val generatedAt: String = ""
)
