/*
 * Holds one catalog country with its names, default locale, timezone, YouTube region code, flag
 * data and sort order.
 */
package tv.briratec.app.data.model

data class WiWiApiCatalogCountry(
    val code: String = "",
    val name: String = "",
    val nativeName: String = "",
    val defaultLocale: String = "",
    val timezone: String = "",
    val youtubeRegionCode: String = "",
    val flagEmoji: String = "",
    val flagImageUrl: String? = null,
    val sortOrder: Int = 0
)
