/*
 * Describes a country for display; only flagImageUrl may be null.
 */
package tv.briratec.app.data.model

data class WiWiApiCountrySummary(
    val code: String = "",
    val name: String = "",
    val nativeName: String = "",
    val flagEmoji: String = "",
    val flagImageUrl: String? = null,
)
