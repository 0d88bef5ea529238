/*
 * Holds a catalog country, copied field for field from the API type by fromApi, and adds derived
 * values: a lowercase region key, a language code taken from the locale, a display name with
 * fallbacks and an optional bundled flag drawable. Macedonia is a fixed instance built without the
 * API.
 */
package tv.briratec.app.model

import tv.briratec.app.core.R
import tv.briratec.app.data.model.WiWiApiCatalogCountry

data class WiWiCountry(
    val code: String,
    val name: String,
    val nativeName: String,
    val defaultLocale: String,
    val timezone: String,
    val youtubeRegionCode: String,
    val flagEmoji: String,
    val flagImageUrl: String?,
    val sortOrder: Int,
) {
    val region: String get() = code.trim().lowercase()
    /**
     * Keeps the part of the locale before the first dash, so "mk-MK" gives "mk", and a blank
     * locale gives "en".
     */
    val language: String get() = defaultLocale.substringBefore("-").ifBlank { "en" }.lowercase()
    /**
     * A blank nativeName falls back to name, and if that is also blank, to the uppercased code.
     */
    val displayName: String get() = nativeName.ifBlank { name }.ifBlank { code.uppercase() }

    /**
     * Matching is done on the trimmed, lowercased region, so "MK " still finds its flag; all other
     * codes give null.
     */
    val localFlagRes: Int?
        get() = when (region) {
            "mk" -> R.drawable.flag_macedonia
            "rs" -> R.drawable.flag_serbia
            "bg" -> R.drawable.flag_bulgaria
            "ca" -> R.drawable.flag_canada
            else -> null
        }

    companion object {
        fun fromApi(country: WiWiApiCatalogCountry): WiWiCountry =
            WiWiCountry(
                code = country.code,
                name = country.name,
                nativeName = country.nativeName,
                defaultLocale = country.defaultLocale,
                timezone = country.timezone,
                youtubeRegionCode = country.youtubeRegionCode,
                flagEmoji = country.flagEmoji,
                flagImageUrl = country.flagImageUrl,
                sortOrder = country.sortOrder,
            )

        val Macedonia = WiWiCountry(
            code = "mk",
            name = "Macedonia",
            nativeName = "Македонија",
            defaultLocale = "mk-MK",
            timezone = "Europe/Skopje",
            youtubeRegionCode = "MK",
            flagEmoji = "🇲🇰",
            flagImageUrl = null,
            sortOrder = 1,
        )
    }
}
