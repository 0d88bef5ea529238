/*
 * Lists catalog countries; with no arguments it is unsuccessful, has a zero count and holds no
 * countries.
 */
package tv.briratec.app.data.model

data class WiWiCountriesResponse(
    val success: Boolean = false,
    val count: Int = 0,
    val countries: List<WiWiApiCatalogCountry> = emptyList()
)
