/*
 * Holds one country's channels and categories; count is stored on its own and is not checked
 * against either list.
 */
package tv.briratec.app.data.model

data class WiWiCountryChannelsResponse(
    val success: Boolean = false,
    val country: WiWiApiCountrySummary = WiWiApiCountrySummary(),
    val count: Int = 0,
    val channels: List<WiWiApiCatalogChannel> = emptyList(),
    val categories: List<WiWiApiCatalogCategory> = emptyList()
)
